/*
 * Declares a DEREncodable set parser whose readObject returns a DEREncodable or throws
 * IOException.
 */
package wk.bouncycastle.asn1;

import java.io.IOException;

public interface ASN1SetParser
    extends DEREncodable
{
    DEREncodable readObject()
        throws IOException;
}
