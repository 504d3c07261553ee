/*
 * Decodes one row of a 1D barcode by trying a list of readers in turn and returning the first
 * result. The constructor builds that list from the POSSIBLE_FORMATS hint. In mode 1 the list
 * holds UPC/EAN variant readers. Otherwise it holds the other symbology decoders plus one nested
 * mode-1 instance that stands in for the whole UPC/EAN family. decodeRow and reset branch on mode
 * the same way, and the UPC/EAN branch finds one start guard per row and shares it among its
 * readers.
 */
package unnamed;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.common.BitArray;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public final class CombinedOneDReader extends OneDimensionalReader {
    public static final OneDimensionalReader[] EMPTY_READERS = new OneDimensionalReader[0];
    public static final UpcEanReader[] EMPTY_ONE_D = new UpcEanReader[0];
    /**
     * Selects the branch in the constructor, decodeRow and reset; decodeRow and reset treat 0 as
     * the general list and every other value as the UPC/EAN list.
     */
    public final int mode;
    /**
     * Tried in array order, so earlier entries win when several could decode a row. In mode 1 the
     * array is built from EMPTY_ONE_D, so its runtime type is UpcEanReader[] and the casts in
     * decodeRow and reset hold.
     */
    public final OneDimensionalReader[] readers;

    public CombinedOneDReader(Map hints, int mode) {
        this.mode = mode;
        BarcodeFormat upcE = BarcodeFormat.UPC_E;
        BarcodeFormat ean8 = BarcodeFormat.EAN_8;
        BarcodeFormat upcA = BarcodeFormat.UPC_A;
        BarcodeFormat ean13 = BarcodeFormat.EAN_13;
        DecodeHintType possibleFormats = DecodeHintType.POSSIBLE_FORMATS;
        switch (mode)
        {
            default:
            {
                Collection formats;
                if(hints == null) {
                    formats = null;
                }
                else {
                    formats = (Collection)hints.get(possibleFormats);
                }

                // Only the presence of a non-null value under this key counts; the value itself is
                // not inspected.
                boolean assumeCheckDigit = hints != null && hints.get(DecodeHintType.ASSUME_CODE_39_CHECK_DIGIT) != null;

                ArrayList list = new ArrayList();
                if (formats != null) {
                    // Any one of the four UPC/EAN formats adds a single nested mode-1 reader,
                    // which then narrows itself from the same hints; for example, formats {UPC_A,
                    // CODE_128} give [nested reader, Code128Decoder].
                    if (formats.contains(ean13) || formats.contains(upcA) || formats.contains(ean8) || formats.contains(upcE)) {
                        list.add(new CombinedOneDReader(hints, 1));
                    }

                    if (formats.contains(BarcodeFormat.CODE_39)) {
                        list.add(new Code39Decoder(assumeCheckDigit));
                    }

                    if (formats.contains(BarcodeFormat.CODE_93)) {
                        list.add(new Code93Decoder());
                    }

                    if (formats.contains(BarcodeFormat.CODE_128)) {
                        list.add(new Code128Decoder());
                    }

                    if (formats.contains(BarcodeFormat.ITF)) {
                        list.add(new ItfDecoder());
                    }

                    if (formats.contains(BarcodeFormat.CODABAR)) {
                        list.add(new CodabarDecoder());
                    }

                    if (formats.contains(BarcodeFormat.RSS_14)) {
                        list.add(new Rss14Decoder());
                    }

                    if (formats.contains(BarcodeFormat.RSS_EXPANDED)) {
                        list.add(new RssExpandedDecoder());
                    }
                }

                // The list is empty when hints are null, when POSSIBLE_FORMATS is absent, or when
                // no requested format is handled here; then every reader is added, and Code 39
                // runs without the check-digit option even if that hint was set.
                if (list.isEmpty()) {
                    list.add(new CombinedOneDReader(hints, 1));
                    list.add(new Code39Decoder(false));
                    list.add(new CodabarDecoder());
                    list.add(new Code93Decoder());
                    list.add(new Code128Decoder());
                    list.add(new ItfDecoder());
                    list.add(new Rss14Decoder());
                    list.add(new RssExpandedDecoder());
                }

                this.readers = (OneDimensionalReader[])list.toArray(EMPTY_READERS);
                break;
            }

            case 1: {
                Collection formats;
                if(hints == null) {
                    formats = null;
                }
                else {
                    formats = (Collection)hints.get(possibleFormats);
                }

                ArrayList<UpcEanReader> list = new ArrayList();
                if (formats != null) {
                    // Because of the else-if, only variant 0 is added when both EAN_13 and UPC_A
                    // are requested; variant 3 is added only for UPC_A without EAN_13.
                    if (formats.contains(ean13)) {
                        list.add(new UpcEanFormatReader(0));
                    } else if (formats.contains(upcA)) {
                        list.add(new UpcEanFormatReader(3));
                    }

                    if (formats.contains(ean8)) {
                        list.add(new UpcEanFormatReader(2));
                    }

                    if (formats.contains(upcE)) {
                        list.add(new UpcEanFormatReader(1));
                    }
                }

                // With no matching hint, variants 0, 2 and 1 are used, and variant 3 is not among
                // them.
                if (list.isEmpty()) {
                    list.add(new UpcEanFormatReader(0));
                    list.add(new UpcEanFormatReader(2));
                    list.add(new UpcEanFormatReader(1));
                }

                this.readers = list.toArray(EMPTY_ONE_D);
            }

        }

    }

    @Override
    public final DecodeResult decodeRow(int rowNumber, BitArray row, Map hints) throws DetectionException
    {
    switch (mode) {
        case 0: {
            OneDimensionalReader[] readers = this.readers;
            int count = readers.length;

            for(int i = 0; i < count; ++i) {
                OneDimensionalReader reader = readers[i];
                try {
                    return reader.decodeRow(rowNumber, row, hints);
                }
                catch (ReaderException ignored) {
                    // try the next reader
                }
            }

            throw DetectionException.getInstance();
        }

        default: {
            // Found once per row and passed to every variant, so no variant has to search for the
            // guard itself; the call sits outside the try, so an exception from it leaves
            // decodeRow without trying any reader.
            int[] startGuard = UpcEanReader.findStartGuard(row);
            UpcEanReader[] readers = (UpcEanReader[])this.readers;

            for(UpcEanReader reader: readers) {
                try {
                    DecodeResult result = reader.decodeWithStart(rowNumber, row, startGuard, hints);
                    // Example: EAN-13 text "0123456789012" is returned as UPC_A "123456789012",
                    // with the same raw bytes and points and copied metadata, when
                    // POSSIBLE_FORMATS is absent or contains UPC_A; if the hint lists formats but
                    // not UPC_A, the EAN-13 result is returned unchanged.
                    boolean ean13WithLeadingZero = result.format == BarcodeFormat.EAN_13 && result.text.charAt(0) == '0';
                    Collection allowedFormats;
                    if(hints == null) {
                        allowedFormats = null;
                    }
                    else {
                        allowedFormats = (Collection)hints.get(DecodeHintType.POSSIBLE_FORMATS);
                    }

                    boolean checkUpc = (allowedFormats == null || allowedFormats.contains(BarcodeFormat.UPC_A));
                    if (ean13WithLeadingZero && checkUpc) {
                        // Report an EAN-13 with a leading zero as UPC-A
                        DecodeResult upcResult = new DecodeResult(result.text.substring(1), result.rawBytes, result.resultPoints, BarcodeFormat.UPC_A);
                        upcResult.putAllMetadata(result.metadata);
                        return upcResult;
                    }
                    return result;
                }
                catch (ReaderException ignored) {
                    // try the next reader
                }
            }
            throw DetectionException.getInstance();
        }

    }
}
@Override
public final void reset() {
        switch (mode){
            case 0: {
                OneDimensionalReader[] readers = this.readers;
                int count = readers.length;

                for(int i = 0; i < count; ++i) {
                    OneDimensionalReader reader = readers[i];
                    reader.reset();
                }
                return;
            }
            default: {
                UpcEanReader[] readers = (UpcEanReader[])this.readers;
                int count = readers.length;

                for(int i = 0; i < count; ++i) {
                    UpcEanReader reader = readers[i];
                    // UPC/EAN readers get no reset call; getClass here only throws
                    // NullPointerException for a null element.
                    reader.getClass();
                }
                return;
            }
        }
    }

}
