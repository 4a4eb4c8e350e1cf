/*
 * Declares a DEREncodable parser whose readObject returns a DEREncodable and may fail with
 * IOException.
 */
package wk.bouncycastle.asn1;

import java.io.IOException;

public interface ASN1ApplicationSpecificParser
    extends DEREncodable
{
    DEREncodable readObject()
        throws IOException;
}
