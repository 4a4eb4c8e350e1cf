package com.galrolix.pdfplugin;

import com.galrolix.pdfplugin.database.schema.entry.Receipt;
import com.galrolix.pdfplugin.database.schema.entry.Product;
import com.galrolix.pdfplugin.database.schema.entry.TransactionReport;

// The PDF plug-in's service: writes a receipt or a transaction report to outFile as PDF.
interface IBinaryPDFUtil {
    String createPDF(String outFile, in Receipt receipt, in List<Product> products);
    String createTransactionPDFReport(String outFile, in TransactionReport transactionReport);
    int getVersionCode();
    String getVersionName();
}
