/*
 * Declares a DEREncodable that reports its tag number and returns a parser for a given tag and
 * explicit flag, possibly throwing IOException.
 */
package wk.bouncycastle.asn1;

import java.io.IOException;

public interface ASN1TaggedObjectParser
    extends DEREncodable
{
    int getTagNo();

    DEREncodable getObjectParser(
        int tag,
        boolean isExplicit)
        throws IOException;
}
