package com.galrolix.pdfplugin.database.schema.entry;

parcelable Product;
