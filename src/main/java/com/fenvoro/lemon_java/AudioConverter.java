/*
 * Decodes IMA ADPCM audio in 34-byte blocks into little-endian signed 16-bit PCM. convertToPCM16
 * walks the input one block at a time and hands each block to the block-level Decode. That method
 * reads the 2-byte header to seed the public static PredictedValue and StepIndex, then passes each
 * 4-bit code to the nibble-level Decode, which updates both statics and writes one sample. All
 * decoder state lives in these two static fields, so every call shares them.
 */
package com.fenvoro.lemon_java;

/***
 *
 * This class converts audio from one format to another
 *
 *
 */
public class AudioConverter {
    public static int AUDIO_FORMAT_PCM16 = 0;
    public static int AUDIO_FORMAT_IMA_ADPCM = 1;

    /**
     * Only IMA ADPCM is decoded; any other format value, including AUDIO_FORMAT_PCM16, returns
     * null.
     */
    public static byte[] convertToPCM16(int audioFormat, byte[] rawData) {
        if (audioFormat == AUDIO_FORMAT_IMA_ADPCM) {
            final int adpcmSamplesPerBlock = ADPCM_BLOCK_SIZE - 2;
            // Each block has 32 data bytes holding 64 nibbles, and each nibble becomes a 2-byte
            // sample, so 32*2*2 = 128 output bytes per block.
            final int pcm16SamplesPerBlock = adpcmSamplesPerBlock * 2 *2;
            // Integer division drops a trailing partial block: for 100 input bytes, 100/34 = 2
            // blocks, giving 256 output bytes, and the last 32 bytes are ignored.
            byte[] pcmData = new byte[rawData.length/ADPCM_BLOCK_SIZE * pcm16SamplesPerBlock];
            int pos = 0;
            int srcOffset = 0;
            final int bufferSize = rawData.length;

            while (bufferSize - srcOffset >=ADPCM_BLOCK_SIZE   ) {
                // A start position of 0 makes the first nibble read the low half of the first data
                // byte.
                Decode(rawData,pcmData,srcOffset,pos,adpcmSamplesPerBlock,0);
                srcOffset += ADPCM_BLOCK_SIZE;
                pos += pcm16SamplesPerBlock;
            }
            return pcmData;
        }
        return null;
    }

    /**
     * Carried from sample to sample within a block and overwritten by each block header.
     */
    public static int PredictedValue;
    public static int StepIndex;
    private static final int ADPCM_BLOCK_SIZE = 34;

    public static void Decode(byte[] src, byte[] dst,int start_src,int start_dst,int dec_samples_in_block,int dec_start_nr) {
        // The header is big-endian: byte 0 is the high byte and byte 1 the low byte.
        int Header = (toUnsigned(src[start_src + 1]) << 0) | (toUnsigned(src[start_src]) << 8);
        int src_offs = start_src + 2;
        // The low 7 bits allow 0..127, but the nibble decoder skips any index above 88, so such a
        // block writes nothing and its output stays zero.
        StepIndex = Header & 0x7F; Header >>= 7;
        // The block header is a signed 16-bit value; its upper 9 bits seed the predictor
        PredictedValue = (short) (Header << 7);
        // Four output bytes per data byte, because each byte gives two samples of two bytes each.
        int dst_offs = start_dst, dst_end = start_dst + (dec_samples_in_block << 2);
        // dec_start_nr counts bits, so shifting right by 3 converts it to a byte offset, and bit 2
        // selects the half-byte.
        src_offs += dec_start_nr >> 3;
        short code_size = 4;
        while (dst_offs < dst_end){
            // Low nibble first, then the high nibble before moving to the next byte
            short Nibble = toUnsigned(src[src_offs]);
            if ((dec_start_nr & code_size) != 0) {
                Nibble >>>= 4;
                src_offs++;
            }
            Decode(Nibble, dst, dst_offs);
            dst_offs += 2;
            // XOR with 4 flips bit 2 between 0 and 4, which alternates the two nibbles of each
            // byte.
            dec_start_nr ^= code_size;
        }
    }

    public static void Decode(short Nibble, byte[] outbuffer,int offset) {
        int StepIndex_Ref = StepIndex;
        // Out-of-table indexes return without writing a sample or changing state.
        if (StepIndex_Ref > 88 || StepIndex_Ref < 0) return;
        int StepSize = IMA_ADPCMStepTable[StepIndex_Ref];
        if ((Nibble & 0x7) > 7 || (Nibble & 0x7) < 0) return;
        // Only the 3 magnitude bits pick the index change: codes 0..3 step down by 1 and 7 steps
        // up by 8, then the result is clamped to 0..88.
        StepIndex_Ref += IMA_ADPCMIndexTable[Nibble & 0x7];
        if (StepIndex_Ref < 0) StepIndex_Ref = 0;
        else if (StepIndex_Ref > 88) StepIndex_Ref = 88;
        StepIndex = StepIndex_Ref;

        // Difference adds step/8 plus step, step/2 and step/4 for bits 2, 1 and 0. For example,
        // step 7 with nibble 0x5 gives 0+7+1 = 8.
        int Difference = StepSize >> 3;
        if ((Nibble & 0x4) != 0) Difference += StepSize;
        if ((Nibble & 0x2) != 0) Difference += StepSize >> 1;
        if ((Nibble & 0x1) != 0) Difference += StepSize >> 2;

        int Predicted_Ref = PredictedValue;
        // Bit 3 is the sign: when it is set, the difference is subtracted.
        if ((Nibble &(1<<3)) != 0) Predicted_Ref -= Difference;
        else Predicted_Ref += Difference;

        // Clamping keeps the predictor within the signed 16-bit range before it is split into
        // bytes.
        if (Predicted_Ref < -32768) Predicted_Ref = -32768;
        else if (Predicted_Ref > 32767) Predicted_Ref = 32767;

        PredictedValue = Predicted_Ref;



        outbuffer[offset] = (byte) (Predicted_Ref&0xff);
        offset += 1;
        outbuffer[offset] = (byte) ((Predicted_Ref&0xff00)>>8);
    }

    /**
     * Widens a byte to 0..255 without sign extension, so (byte)-1 becomes 255.
     */
    public static short toUnsigned(byte _value) {
        return (short) (_value & 0xFF);
    }


    /**
     * 89 step sizes, one for each step index 0..88.
     */
    public static final int[] IMA_ADPCMStepTable = new int[] {
            7, 8, 9, 10, 11, 12, 13, 14,
            16, 17, 19, 21, 23, 25, 28, 31,
            34, 37, 41, 45, 50, 55, 60, 66,
            73, 80, 88, 97, 107, 118, 130, 143,
            157, 173, 190, 209, 230, 253, 279, 307,
            337, 371, 408, 449, 494, 544, 598, 658,
            724, 796, 876, 963, 1060, 1166, 1282, 1411,
            1552, 1707, 1878, 2066, 2272, 2499, 2749, 3024,
            3327, 3660, 4026, 4428, 4871, 5358, 5894, 6484,
            7132, 7845, 8630, 9493, 10442, 11487, 12635, 13899,
            15289, 16818, 18500, 20350, 22385, 24623, 27086, 29794, 32767
    };

    public static final int[] IMA_ADPCMIndexTable =  new int[] {
            -1, -1, -1, -1, 2, 4, 6, 8
    };
}
