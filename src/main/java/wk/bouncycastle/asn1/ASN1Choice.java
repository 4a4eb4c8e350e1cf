package wk.bouncycastle.asn1;

/**
 * All object that can be used as an ASN1 choice should implement 
 * this interface.
 */
public interface ASN1Choice
{
}
