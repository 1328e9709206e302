package unnamed;

import java.util.ArrayList;

public class BatchMessage extends FramedMessage {

    private ArrayList blocks;

    
    public BatchMessage(ArrayList blocks)
    {
        super((byte) 0x20);
        this.blocks = blocks;

        // Room is 5 header bytes, all block bytes and the 3-byte prefix of each block, but never
        // less than 6, the room of two blocks.
        int dataSize = 5; // PL header
        for(int i = 0 ; i < this.blocks.size() ; i ++)
        {
            dataSize += ((ByteBlock)this.blocks.get(i)).getLength(); 
        }
        
        this.payload = new byte[dataSize + 3 * Math.max(2, this.blocks.size())];
        
        // add pl header
        byte[] plHeader = {0x10, 0x27, 0x05, 0x00, 0x00};        
        byte[] seqHeader = {0x35, 0, 2};

        System.arraycopy(plHeader, 0, this.payload, 0, plHeader.length);
        int pos = plHeader.length;
        
        for(int b = 0 ; b < blocks.size() ; b ++)
        {
            byte[] blockData = ((ByteBlock)blocks.get(b)).getData();
            // Null blocks are skipped and get no prefix.
            if(blockData == null)
            {
                continue;
            }
            System.arraycopy(seqHeader, 0, this.payload, pos, seqHeader.length);
            pos += seqHeader.length;
            System.arraycopy(blockData, 0, this.payload, pos, blockData.length);
            pos += blockData.length;
        }
        
        // Encoding at construction makes getEncoded ready immediately.
        super.encode();
    }
    
}
