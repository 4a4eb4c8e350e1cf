/*
 * Only the content stream is used, wrapped in an ASN1StreamParser kept in the package-visible
 * _aIn; baseTag and tagNo are not stored.
 */
package wk.bouncycastle.asn1;

import java.io.InputStream;

public class ASN1ObjectParser
{
    ASN1StreamParser _aIn;

    protected ASN1ObjectParser(
        int baseTag,
        int tagNo,
        InputStream contentStream)
    {
        _aIn = new ASN1StreamParser(contentStream);
    }
}
