/*
 * Declares a DEREncodable sequence parser whose readObject returns a DEREncodable or throws
 * IOException.
 */
package wk.bouncycastle.asn1;

import java.io.IOException;

public interface ASN1SequenceParser
    extends DEREncodable
{
    DEREncodable readObject()
        throws IOException;
}
