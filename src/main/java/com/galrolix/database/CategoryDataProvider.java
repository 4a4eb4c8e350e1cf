package com.galrolix.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.widget.CursorAdapter;

import com.galrolix.widget.HSDropdownItem;

import java.util.Collections;
import java.util.Vector;

/**
 * Writes go to the Category table. Reads go through View_Category, which adds ParentName and
 * CategoryFullName.
 */
public class CategoryDataProvider extends BaseDataProvider {
    public static final String KEY_CATID = "_id";
    public static final String KEY_NAME = "Name";
    /**
     * The column is declared as ParentCatId. SQL matches column names case-insensitively, so this
     * key works in queries and writes, but a cursor names the column as declared: ParentCatId.
     */
    public static final String KEY_PARENT_CATID = "ParentCatID";
    public static final String KEY_PARENT_NAME = "ParentName";
    public static final String KEY_COMMENT = "Comment";
    public static final String KEY_CATEGORY_FULL_NAME = "CategoryFullName";
    private static final String DATABASE_TABLE = "Category";
    private static final String DATABASE_VIEW_TABLE = "View_Category";
    /**
     * Marks a top-level category. No row has this _id, so the view finds no parent and the full
     * name is the name alone.
     */
    public static final String DEFAULT_PARENT_ID = "-1";

    /**
     * ParentName and CategoryFullName exist only in View_Category, so this list works only against
     * the view.
     */
    private static final String[] FIELDS = new String[]{
            KEY_CATID, KEY_NAME, KEY_PARENT_CATID, KEY_COMMENT,
            KEY_PARENT_NAME,
            KEY_CATEGORY_FULL_NAME};

    public CategoryDataProvider(Context ctx) {
        super(ctx, DATABASE_TABLE, FIELDS);
    }

    /**
     * Create a new category using the values provided. If the category is
     * successfully created return the new rowId for it, otherwise return
     * a -1 to indicate failure.
     *
     * @param name        the name of the category
     * @param parentCatID the id of the parent category
     * @param comment     the comment of the category
     * @return rowId or -1 if failed
     */
    public long create(String name, String parentCatID, String comment) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_NAME, name);
        initialValues.put(KEY_PARENT_CATID, parentCatID);
        initialValues.put(KEY_COMMENT, comment);

        return mDb.insert(DATABASE_TABLE, null, initialValues);
    }

    /**
     * update a category using the details provided. The category to be updated is
     * specified using the rowId.
     *
     * @param rowId       id of category to update
     * @param name        the name of the category
     * @param parentCatID the id of the parent category
     * @param comment     the comment of the category
     * @return true if the category was successfully updated, false otherwise
     */
    public boolean update(long rowId, String name,
                          String parentCatID, String comment) {
        ContentValues args = new ContentValues();
        args.put(KEY_NAME, name);
        args.put(KEY_PARENT_CATID, parentCatID);
        args.put(KEY_COMMENT, comment);

        // rowId is a long, so the inlined condition is always a plain number. The method returns
        // true when at least one row changed.
        return mDb.update(DATABASE_TABLE, args, KEY_CATID + "=" + rowId, null) > 0;
    }

    /**
     * Delete the category with the given rowId
     *
     * @param rowId id of category to delete
     * @return true if deleted, false otherwise
     */
    public boolean delete(long rowId) {
        // Child categories are left untouched. Their ParentCatId then matches nothing, so their
        // full name falls back to their own name.
        return mDb.delete(DATABASE_TABLE, KEY_CATID + "=" + rowId, null) > 0;
    }

    /**
     * Return a Cursor positioned at the category that matches the given rowId
     *
     * @param rowId id of category to retrieve
     * @return Cursor positioned to matching category, if found
     * @throws SQLException if category could not be found/retrieved
     */
    public Cursor fetch(long rowId) throws SQLException {
        // Overloads fetch(String). It selects one category from View_Category by _id.
        String where = KEY_CATID + "=" + rowId;
        return super.fetch(where);
    }

    @Override
    protected String getViewTableName() {
        return DATABASE_VIEW_TABLE;
    }

    @Override
    public CursorAdapter getCursorAdapter() {
        // Displays and filters by CategoryFullName, so typing "bi" matches "Bill" and any
        // "Bill:..." children.
        return new FullNameDataLookupListAdapter(this.getContext(), this.fetchAll());
    }


    public Vector<HSDropdownItem> getDropdownItems() {
        Cursor cursorCategories = null;
        if (cursorCategories == null) {
            cursorCategories = this.fetchAll();
        }

        Vector<HSDropdownItem> data = new Vector<HSDropdownItem>();
        if (cursorCategories != null) {
            // fetchAll() left the cursor on the first row; stepping back keeps that row in the
            // loop.
            cursorCategories.moveToPrevious();
            while (cursorCategories.moveToNext()) {
                String code = cursorCategories.getString(cursorCategories.getColumnIndex(CategoryDataProvider.KEY_CATID));
                String title = cursorCategories.getString(cursorCategories.getColumnIndex(CategoryDataProvider.KEY_CATEGORY_FULL_NAME));
                HSDropdownItem item = new HSDropdownItem(
                        code,
                        title);
                data.add(item);
            }
            // The final order comes from HSDropdownItemComparator, not from the view's ORDER BY.
            Collections.sort(data, new HSDropdownItem.HSDropdownItemComparator());
            cursorCategories.close();
        }

        return data;
    }

    /**
     * Adapter to map a cursor to items in listview, showing the full category name
     */
    protected class FullNameDataLookupListAdapter extends CategoryDataProvider.DataLookupListAdapter {

        /**
         * Differs from the base adapter only by showing CategoryFullName instead of Name.
         */
        public FullNameDataLookupListAdapter(Context context, Cursor c) {
            super(context, c);
        }

        @Override
        protected String getDisplayFieldName() {
            return CategoryDataProvider.KEY_CATEGORY_FULL_NAME;
        }
    }

}
