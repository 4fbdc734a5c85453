package service;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/*
  Compression and Decompression of length-prefixed data
 */
public class Compress {

    // decompression of data prefixed with a 2-byte big-endian original length; corrupt data
    // throws DataFormatException
    public byte[] dCompress(byte[] inp) throws DataFormatException {

        int lengthPrefixBytes = 2; // Original Length Bytes
        // Input must hold at least the two prefix bytes, or this array size is negative and throws
        // before the try.
        byte[] compressed = new byte[inp.length - lengthPrefixBytes]; // Fetching All Bytes Excluding 0,1 Length Bytes
        System.arraycopy(inp, lengthPrefixBytes, compressed, 0, (inp.length - lengthPrefixBytes));
        // The first two bytes are a big-endian length, at most 65535. For example, 0x01 0x2C gives
        // 300.
        int length = ((inp[0] & 0xFF) * 256) + (inp[1] & 0xFF);
        // The output is sized from the prefix. If inflation stops early, the rest stays zero.
        byte[] result = new byte[length];

        Inflater decompresser = new Inflater();
        try {
            // Decompress the bytes
            decompresser.setInput(compressed, 0, compressed.length);
            decompresser.inflate(result);
        } finally {
            decompresser.end();
        }
        return result;
    }

    /*
    Decompresses data produced by File_Compress; corrupt data throws DataFormatException
     */
    public byte[] File_DeCompress(byte[] inp) throws DataFormatException {
        int original_length_holder = 4; // 4 Byte  = int --> to store original length
        // Input needs at least four bytes. Shorter input throws here.
        byte[] compressed = new byte[inp.length - original_length_holder]; // Fetching All Bytes Excluding Original Length Bytes
        byte[] original_length = new byte[original_length_holder]; // To Fetch Orginal Length
        System.arraycopy(inp, 0, original_length, 0, original_length_holder); // Getting OriginalLength of File
        // The four bytes are little-endian, matching fLengthCalculation. For example, 2C 01 00 00
        // gives 300.
        int length = byteArrayToInt(original_length); // Converting Byte Array to Int
        // Deflate cannot expand data by more than 1032:1, so larger lengths are not valid streams
        if (length < 0 || length > (long) compressed.length * 1032L) {
            throw new DataFormatException("length prefix out of range");
        }
        System.arraycopy(inp, original_length_holder, compressed, 0, (inp.length - original_length_holder));
        byte[] result = new byte[length];
        Inflater decompresser = new Inflater();
        try {
            // Decompress the bytes
            decompresser.setInput(compressed, 0, compressed.length);
            decompresser.inflate(result);
        } finally {
            decompresser.end();
        }
        return result;
    }

    /*
        File Compression --> Create Bytes with file length + Compressed Bytes
     */

    public byte[] File_Compress(byte[] input,int fileLength) {

        // The prefix records fileLength, not input.length, so File_DeCompress sizes its buffer
        // from what the caller passed.
        byte[] flength = fLengthCalculation(fileLength);
        // Compressor with default compression level
        Deflater compresser = new Deflater();
        compresser.setInput(input);
        compresser.finish();
        // Drain the compressor fully, output may exceed the input size
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A buffer of at least 1024 bytes keeps each deflate call making progress, even for empty
        // input.
        byte[] buffer = new byte[Math.max(input.length, 1024)];
        while (!compresser.finished()) {
            int count = compresser.deflate(buffer);
            out.write(buffer, 0, count);
        }
        compresser.end();
        byte[] compressed = out.toByteArray();
        // Making an additional 4 bytes for the original length
        byte[] compress_bytes = new byte[compressed.length + 4];
        System.arraycopy(flength, 0, compress_bytes, 0, 4);
        System.arraycopy(compressed, 0, compress_bytes, 4, compress_bytes.length - 4);
        return compress_bytes;
    }

    // little-endian 4-byte encoding of the length
    private byte [] fLengthCalculation(int length){
        byte[] dword = new byte[4];
        // For example, 300 becomes 2C 01 00 00.
        dword[0] = (byte) (length & 0x000000FF);
        dword[1] = (byte) ((length >> 8) & 0x000000FF);
        dword[2] = (byte) ((length>>16) & 0x000000FF);
        dword[3] = (byte) ((length >> 24) & 0x000000FF);
        return dword;
    }

    public int byteArrayToInt(byte[] bytes){
        int value=0;
        for(int i=3;i>=0;i--){
            int shift =(i)*8;
            // The byte ranges never overlap, so adding them equals OR. Bit 31 restores negative
            // values.
            value += (bytes[i]&0x000000FF)<<shift;
        }
        return value;
    }

}
