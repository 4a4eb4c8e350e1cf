/*
 * Passes the tag number and vector straight to the DERApplicationSpecific constructor and adds
 * nothing else.
 */
package wk.bouncycastle.asn1;

public class BERApplicationSpecific
    extends DERApplicationSpecific
{
    public BERApplicationSpecific(int tagNo, ASN1EncodableVector vec) {
        super(tagNo, vec);
    }
}
