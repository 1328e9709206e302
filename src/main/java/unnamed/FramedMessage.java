/*
 * Wraps a payload that a subclass fills in a frame: the ASCII marker SYNC, a 4-byte size, its
 * bitwise complement, one type byte, a 2-byte payload length, the payload, and a trailing EN.
 * payload must be set before encode is called, and getEncoded returns null until then.
 */
package unnamed;

public abstract class FramedMessage 
{

    protected byte[] encoded;
    protected byte type;
    
    
    protected byte[] payload;
    /**
     * 17 covers the 4-byte marker, two 4-byte size fields, the type byte, the 2-byte length and
     * the 2-byte trailer.
     */
    private int headerLength = 17;
    
    public FramedMessage(byte type)
    {
        this.type = type;
    }
    
    public byte[] getEncoded()
    {
        return this.encoded;
    }
    
    public void encode()
    {
        this.encoded = new byte[headerLength + this.payload.length];

        int pos = 0;
        
        byte[] header = {'S', 'Y', 'N', 'C'};
        System.arraycopy(header, 0, this.encoded, pos, header.length);
        pos += header.length;
        
        //size
        int size = 3 + this.payload.length; // type + pl length + pl
        // convert to 4 bytes
        byte[] sizeArr = HexUtil.intToBytes(size);
        // For a 10-byte payload, size is 13 and the encoded frame is 27 bytes.
        System.arraycopy(sizeArr, 0, this.encoded, pos, 4);
        pos += 4;
        
        // bitwise complement of the size
        byte[] mSizeArr = HexUtil.intToBytes(~size);
        System.arraycopy(mSizeArr, 0, this.encoded, pos, 4);
        pos += 4;
        
        encoded[pos] = this.type;
        pos ++;
        
        // length
        byte[] plLengthArr = HexUtil.intToBytes((short)this.payload.length);
        System.arraycopy(plLengthArr, 0, this.encoded, pos, 2);
        pos += 2;

        System.arraycopy(this.payload, 0, this.encoded, pos, this.payload.length);
        pos += this.payload.length;       
                 
        header = new byte[]{'E', 'N'};
        System.arraycopy(header, 0, this.encoded, pos, header.length);
    }
    

}
