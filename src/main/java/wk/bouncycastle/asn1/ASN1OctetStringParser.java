/*
 * Declares a DEREncodable that exposes its octet content as an InputStream.
 */
package wk.bouncycastle.asn1;

import java.io.InputStream;

public interface ASN1OctetStringParser
    extends DEREncodable
{
    InputStream getOctetStream();
}
