/*
 * Keeps the stream given at construction in protected _out for subclasses, which must supply
 * getRawOutputStream.
 */
package wk.bouncycastle.asn1;

import java.io.OutputStream;

abstract public class ASN1Generator 
{
    protected OutputStream _out;
    
    public ASN1Generator(
        OutputStream out)
    {
        _out = out;
    }
    
    abstract public OutputStream getRawOutputStream();
}
