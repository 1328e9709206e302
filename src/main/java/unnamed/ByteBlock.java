/*
 * Holds a byte array that may be null, in which case its length counts as zero.
 */
package unnamed;

public class ByteBlock {

    private byte[] data;
    
    public ByteBlock(byte[] data)
    {
        this.data = data;
    }
    
    public byte[] getData()
    {
        return this.data;
    }
    
    public int getLength()
    {
        return (this.data == null) ? 0 : this.data.length;
    }
    
}
