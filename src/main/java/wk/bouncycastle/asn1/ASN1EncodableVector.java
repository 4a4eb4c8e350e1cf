/*
 * Adds no members to DEREncodableVector; it only gives the type a separate name.
 */
package wk.bouncycastle.asn1;

public class ASN1EncodableVector
    extends DEREncodableVector
{
}
