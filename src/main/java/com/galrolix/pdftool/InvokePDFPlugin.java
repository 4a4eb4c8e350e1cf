/*
 * Drives a bound Android service, found by intent action and category, that produces PDF files
 * from receipt and product data or from a transaction report. Callers build it with one of the two
 * kinds of data, call connectPDFService, then call createPDFFile or createTransactionPDFFile to
 * match that data, and finally call disconnectPDFService. The connection callbacks store the
 * remote interface in pdfService and set the two volatile flags that connectPDFService waits on.
 */
package com.galrolix.pdftool;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ServiceInfo;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.galrolix.pdfplugin.IBinaryPDFUtil;
import com.galrolix.pdfplugin.database.schema.entry.Product;
import com.galrolix.pdfplugin.database.schema.entry.Receipt;
import com.galrolix.pdfplugin.database.schema.entry.TransactionReport;

import java.util.List;

public class InvokePDFPlugin {
    private static final String LOG_TAG = "InvokePDFPlugin";

    public static final String GALROLIX_PDF_PLUGIN_ACTION = "com.galrolix.pdfplugin.intent.action.PICK_PLUGIN";
    public static final String GALROLIX_PDF_PLUGIN_CATEGORY = "com.galrolix.pdfplugin.intent.category.CREATE_PLUGIN";

    private Context context;
    Receipt receipt;
    List<Product> products;
    /**
     * Set only by the second constructor, while receipt and products are set only by the first, so
     * the fields the chosen constructor skips stay null.
     */
    private TransactionReport transactionReport;
    private PDFServiceConnection pdfServiceConnection;
    private IBinaryPDFUtil pdfService;

    /**
     * Written by the connection callbacks and read by the waiting loop in connectPDFService;
     * connected means a callback ran, and connectedResult says whether it was a connect.
     */
    volatile boolean connected;
    volatile boolean connectedResult;

    public InvokePDFPlugin(Context context, Receipt receipt, List<Product> products) {
        this.context = context;
        this.receipt = receipt;
        this.products = products;
    }

    public InvokePDFPlugin(Context context, TransactionReport transactionReport) {
        this.context = context;
        this.transactionReport = transactionReport;
    }

    public synchronized boolean connectPDFService() {
        boolean retVal = false;

        pdfServiceConnection = new PDFServiceConnection();
        Intent intent = new Intent(GALROLIX_PDF_PLUGIN_ACTION);
        intent.addCategory(GALROLIX_PDF_PLUGIN_CATEGORY);
        // A service intent must name its service (from target 21 on): the installed plug-in's.
        ServiceInfo plugin = context.getPackageManager().resolveService(intent, 0).serviceInfo;
        intent.setClassName(plugin.packageName, plugin.name);

        // Cleared before binding so that flags left by an earlier connection do not end the wait
        // early.
        connected = false;
        connectedResult = false;
        retVal = context.bindService(intent, pdfServiceConnection, Context.BIND_AUTO_CREATE);

        // wait until the service connection callback reports a result
        while(retVal && !connected) {
            Log.d(LOG_TAG, "bindService result:" + retVal);
        }

        // True only when the bind was accepted and the callback that ended the wait was
        // onServiceConnected.
        return retVal && connectedResult? true : false;
    }

    public void disconnectPDFService() {
        context.unbindService(pdfServiceConnection);
        pdfServiceConnection = null;
    }

    public String createPDFFile(String outFile) {
        String result = null;

        // If the service is not connected, pdfService is null and the call throws a
        // NullPointerException, which the last catch handles, so null is returned.
        try {
            result = pdfService.createPDF(outFile, receipt,products);
        } catch (DeadObjectException ex) {
            Log.e(LOG_TAG, "DeadObjectException", ex);
        } catch (RemoteException ex) {
            Log.e(LOG_TAG, "RemoteException", ex);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    public String createTransactionPDFFile(String outFile) {
        String result = null;

        try {
            // The version calls are remote too, so a failure in either one skips the report call
            // and the method returns null.
            Log.d("createTransactionPDFFile", "Galrolix PDF plugin version code:" + pdfService.getVersionCode());
            Log.d("createTransactionPDFFile", "Galrolix PDF plugin version name:" + pdfService.getVersionName());
            result = pdfService.createTransactionPDFReport(outFile, transactionReport);
        } catch (DeadObjectException ex) {
            Log.e(LOG_TAG, "DeadObjectException", ex);
        } catch (RemoteException ex) {
            Log.e(LOG_TAG, "RemoteException", ex);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }


    class PDFServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            pdfService = IBinaryPDFUtil.Stub.asInterface(iBinder);
            Log.d(LOG_TAG, "onServiceConnected");
            connectedResult = true;
            connected = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            pdfService = null;
            Log.d(LOG_TAG, "onServiceDisconnected");
            connectedResult = false;
            connected = true;
        }
    }
}
