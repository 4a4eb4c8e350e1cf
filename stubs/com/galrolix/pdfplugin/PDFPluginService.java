// Stands in for the PDF plug-in, another app whose service InvokePDFPlugin binds through the
// action com.galrolix.pdfplugin.intent.action.PICK_PLUGIN. Its binder writes the TransactionReport
// it receives as a PDF (Apache PDFBox) and answers its version.
package com.galrolix.pdfplugin;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;
import android.util.Log;

import com.galrolix.pdfplugin.database.schema.entry.Product;
import com.galrolix.pdfplugin.database.schema.entry.Receipt;
import com.galrolix.pdfplugin.database.schema.entry.Transaction;
import com.galrolix.pdfplugin.database.schema.entry.TransactionReport;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

import java.io.IOException;
import java.util.List;

/**
 * Serves a binder whose createTransactionPDFReport lays the report out with PDFBox and returns the
 * output path, or logs and returns null if writing fails; createPDF writes nothing and returns
 * null, and the version calls return fixed constants. writeReport feeds lines and table rows to
 * Writer, which opens a new A4 page and content stream when y would drop below 56 (margin plus one
 * line), and is closed before the document is saved. Amounts end at x 390 by subtracting their
 * width (glyph units over 1000, times size 10). Characters the font cannot encode print as '?'.
 */
public class PDFPluginService extends Service {
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";

    private static final float MARGIN = 40;
    private static final float LINE = 16;
    // x of the columns: date, transactor, category, amount (right edge), comment
    private static final float[] COLUMNS = { 40, 115, 215, 390, 400 };

    @Override
    public IBinder onBind(Intent intent) {
        return new IBinaryPDFUtil.Stub() {
            // The plug-in runs in its own process: a caller always talks through the proxy, so the
            // report comes in a Parcel.
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return null;
            }

            @Override
            public String createPDF(String outFile, Receipt receipt, List<Product> products) {
                // Receipts are not asked for by the app; no file is written.
                return null;
            }

            @Override
            public String createTransactionPDFReport(String outFile, TransactionReport transactionReport) {
                try {
                    writeReport(outFile, transactionReport);
                    return outFile;
                } catch (IOException e) {
                    Log.e("PDFPluginService", "can not write " + outFile, e);
                    return null;
                }
            }

            @Override
            public int getVersionCode() {
                return VERSION_CODE;
            }

            @Override
            public String getVersionName() {
                return VERSION_NAME;
            }
        };
    }

    /** Account, time, one line per transaction, the total and, with addMoreRow, the note. */
    static void writeReport(String outFile, TransactionReport report) throws IOException {
        PDDocument document = new PDDocument();
        try {
            Writer w = new Writer(document);
            if (report.account != null) {
                w.line(PDType1Font.HELVETICA_BOLD, 14, report.account.Name);
                w.line(PDType1Font.HELVETICA, 10, report.account.Address);
                w.line(PDType1Font.HELVETICA, 10, report.account.Phone + "   " + report.account.Email);
            }
            w.line(PDType1Font.HELVETICA, 10, report.time);
            w.line(PDType1Font.HELVETICA, 10, "");
            w.row(PDType1Font.HELVETICA_BOLD, "Date", "Transactor", "Category", "Amount", "Comment");
            if (report.list != null) {
                for (Transaction t : report.list) {
                    w.row(PDType1Font.HELVETICA, t.date, t.transactor, t.category, t.amount, t.comment);
                }
            }
            w.line(PDType1Font.HELVETICA, 10, "");
            w.line(PDType1Font.HELVETICA_BOLD, 12, report.totalTitle + " " + report.totalValue);
            if (report.addMoreRow) {
                w.line(PDType1Font.HELVETICA_OBLIQUE, 10, "More rows are not included in this report.");
            }
            w.close();
            document.save(outFile);
        } finally {
            document.close();
        }
    }

    /** Writes lines top down, starting a new A4 page when one is full. */
    private static class Writer {
        private final PDDocument document;
        private PDPageContentStream stream;
        private float y;

        Writer(PDDocument document) {
            this.document = document;
        }

        void line(PDFont font, float size, String text) throws IOException {
            next();
            text(font, size, MARGIN, text);
        }

        void row(PDFont font, String date, String transactor, String category, String amount, String comment)
                throws IOException {
            next();
            text(font, 10, COLUMNS[0], date);
            text(font, 10, COLUMNS[1], transactor);
            text(font, 10, COLUMNS[2], category);
            String shown = printable(font, amount);
            text(font, 10, COLUMNS[3] - font.getStringWidth(shown) / 1000 * 10, shown);
            text(font, 10, COLUMNS[4], comment);
        }

        private void next() throws IOException {
            if (stream == null || y < MARGIN + LINE) {
                close();
                PDPage page = new PDPage(PDRectangle.A4);
                document.addPage(page);
                stream = new PDPageContentStream(document, page);
                y = page.getMediaBox().getHeight() - MARGIN;
            }
            y -= LINE;
        }

        private void text(PDFont font, float size, float x, String text) throws IOException {
            if (text == null || text.length() == 0) {
                return;
            }
            stream.beginText();
            stream.setFont(font, size);
            stream.newLineAtOffset(x, y);
            stream.showText(printable(font, text));
            stream.endText();
        }

        void close() throws IOException {
            if (stream != null) {
                stream.close();
                stream = null;
            }
        }
    }

    /** The standard fonts cover WinAnsi only; other characters print as '?'. */
    private static String printable(PDFont font, String text) throws IOException {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            String c = String.valueOf(text.charAt(i));
            try {
                font.encode(c);
                sb.append(c);
            } catch (IllegalArgumentException e) {
                sb.append('?');
            }
        }
        return sb.toString();
    }
}
