/*
 * Every ASN1Null equals every other ASN1Null and all of them share hash code -1, which keeps
 * hashing consistent with equality. Each prints as NULL, and subclasses define how to encode to a
 * DEROutputStream.
 */
package wk.bouncycastle.asn1;

import java.io.IOException;

abstract public class ASN1Null
    extends ASN1Object
{
    public int hashCode()
    {
        return -1;
    }

    abstract void encode(DEROutputStream out) throws IOException;

    boolean asn1Equals(
        DERObject  o)
    {
        if (!(o instanceof ASN1Null)) 
        {
            return false;
        }
        
        return true;
    }
    
    public String toString()
    {
        return "NULL";
    }
}
