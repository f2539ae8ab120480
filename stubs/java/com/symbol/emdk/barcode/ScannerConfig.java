// Stand-in for the scanner SDK's ScannerConfig: the decoders the reader switches on.
package com.symbol.emdk.barcode;

public class ScannerConfig {

    public static class Decoder {
        public boolean enabled;
    }

    public static class DecoderParams {
        public Decoder ean8 = new Decoder();
        public Decoder ean13 = new Decoder();
        public Decoder code39 = new Decoder();
        public Decoder code128 = new Decoder();
    }

    public DecoderParams decoderParams = new DecoderParams();
}
