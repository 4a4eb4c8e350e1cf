/*
 * Gives table-backed data access over one shared SQLiteDB handle, which every instance stores into
 * the static mDb when it is built. A subclass supplies a table name and a column list. It may
 * override getViewTableName so that reads go to a view while writes still target the table. fetch
 * runs a query with a raw where clause and leaves the cursor on its first row, and fetchAll and
 * getBaseFields build on it. DataLookupListAdapter shows a fetchAll cursor as one-line dropdown
 * items and requeries by prefix as the user types.
 */
package com.galrolix.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.Vector;

public class BaseDataProvider {
    protected static final int DATABASE_VERSION = 1;
    /**
     * Static, so all providers and their adapters use one handle; each constructor reassigns it
     * from SQLiteDB.getInstance().
     */
    protected static SQLiteDB mDb = null;

    private String[] mFieldList;
    private String mTableName;
    private final Context mCtx;

    public BaseDataProvider(Context ctx, String tableName, String[] fieldList) {
        this.mCtx = ctx;
        this.mTableName = tableName;
        this.mFieldList = fieldList;
        mDb = SQLiteDB.getInstance();
    }

    public Context getContext() {
        return mCtx;
    }

    protected String getTableName() {
        return mTableName;
    }

    /**
     * Reads go here; the category provider points them at View_Category instead of its Category
     * table.
     */
    protected String getViewTableName() {
        return mTableName;
    }

    protected String[] getFieldList() {
        return mFieldList;
    }

    /**
     * Return a Cursor over the list of all records in the view table
     *
     * @return Cursor over all records
     */
    public Cursor fetchAll() {
        // A null where clause applies no filter, so every row of the view table comes back, with
        // the cursor already on its first row.
        return fetch(null);
    }

    /**
     * Return the records matching the given where clause
     *
     * @return Vector of matching records
     */
    public Vector<BaseRecord> getBaseFields(String where) {
        // An empty vector, never null, is returned when there is no cursor or no row.
        Vector<BaseRecord> ret = new Vector<BaseRecord>();

        Cursor cursor = fetch(where);

        if (cursor != null) {
            // fetch left the cursor on the first row, so stepping back one makes the loop's first
            // moveToNext land on it rather than skip it. On an empty cursor both moves just return
            // false.
            cursor.moveToPrevious();
            while (cursor.moveToNext()) {
                BaseRecord field = new BaseRecord(cursor);
                ret.add(field);
            }
            cursor.close();
        }

        return ret;
    }

    /**
     * Return a Cursor positioned at the first record that matches the given where clause
     *
     * @param where
     * @return Cursor positioned to matching record, if found
     * @throws SQLException
     *             if record could not be found/retrieved
     */
    public Cursor fetch(String where) throws SQLException {

        // The where text goes in as is, with no selection arguments, so callers pass a complete
        // SQL condition such as "_id=5".
        Cursor cursor =
                mDb.query(
                        true,
                        getViewTableName(),
                        getFieldList(),
                        where,
                        null,
                        null,
                        null,
                        null);

        if (cursor != null) {
            // Callers can read a single match directly; with no match, moveToFirst returns false
            // and no row can be read.
            cursor.moveToFirst();
        }
        return cursor;
    }

    public CursorAdapter getCursorAdapter() {
        return new DataLookupListAdapter(this.getContext(), this.fetchAll());
    }

    String getTablesCreateString() {
        // All statements are joined into one string, each ended by a semicolon. Every table is
        // dropped before it is recreated, so running them discards existing rows and leaves only
        // the seed rows. A TranType row's Factor is the sign applied to an amount.
        String strTablesCreate = "DROP TABLE IF EXISTS TranType;"
                + "CREATE TABLE IF NOT EXISTS TranType("
                + "TranTypeID INTEGER PRIMARY KEY AUTOINCREMENT, "
                + " Name TEXT, Factor INTEGER, Comment TEXT);"
                + "INSERT INTO TranType(Name, Factor, Comment)"
                + "VALUES('Withdrawl', -1, 'for buying some thing');"
                + "INSERT INTO TranType(Name, Factor, Comment)"
                + "VALUES('Depositl', +1, 'for sell some thing');"

                + "DROP TABLE IF EXISTS Account;"
                + "CREATE TABLE IF NOT EXISTS Account("
                + "AcctID INTEGER PRIMARY KEY AUTOINCREMENT, "
                + " Name TEXT, Address TEXT, Phone TEXT, Birthday date, Comment TEXT);"
                + "INSERT INTO Account(Name, Address, Phone, Birthday, Comment)"
                + "VALUES('Jane Doe', 'Sample City', '0000000000', '01-01-1970', 'Working in Hanoi');"


                + "DROP TABLE IF EXISTS Category;"
                + "CREATE TABLE IF NOT EXISTS Category("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + " Name TEXT, ParentCatId INTEGER, Comment TEXT);"
                + "INSERT INTO Category(Name, ParentCatId, Comment)"
                + "VALUES('Bill',-1, 'Bill is often a withdraw type, exp Capable TV Bill, Electricity Bill...');"
                + "INSERT INTO Category(Name, ParentCatId, Comment)"
                + "VALUES('Food',-1, 'Food is meat, fish, ... ');"

                + "DROP TABLE IF EXISTS Transactor;"
                + "CREATE TABLE IF NOT EXISTS Transactor("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + " Name TEXT, Address TEXT, Phone TEXT, Birthday date, Comment TEXT);"
                + "INSERT INTO Transactor(Name, Address, Phone, Birthday, Comment)"
                + "VALUES('Jane Doe', 'Sample City', '0000000000', '01-01-1970', 'Working in Hanoi');"
                + "INSERT INTO Transactor(Name, Address, Phone, Birthday, Comment)"
                + "VALUES('SampleUser', 'Sample City', '000000001', '01-01-1971', 'Live in Hanoi');"

                + "DROP TABLE IF EXISTS [Transaction];"
                + "CREATE TABLE IF NOT EXISTS [Transaction]("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + " Date date, AcctID INTEGER, Amount REAL, Comment TEXT, "
                + "TranTypeID INTEGER, PersonID INTEGER, CatID INTEGER"
                + ");";

        // RealAmountVal is Amount times its type's Factor, so 30 on a type with Factor -1 becomes
        // -30. The LEFT JOINs keep a transaction whose person, category or type row is missing,
        // with the joined columns NULL.
        strTablesCreate = strTablesCreate
                + " DROP VIEW IF  EXISTS View_Transaction;                                      "
                + " CREATE VIEW IF NOT EXISTS                                                  "
                + " View_Transaction                                                            "
                + " AS                                                                          "
                + " SELECT                                                                      "
                + "  TRAN.*,                                                                    "
                + " TRAN.Amount * TRANTYPE.Factor as RealAmountVal,                             "
                + " TRANER.Name as TransactorName,                                              "
                + " CAT.ParentCatId as ParentCatId,                                             "
                + " CAT.Name as CategoryName,                                                   "
                + " ifnull(CAT_PARENT.Name||':'||CAT.Name, CAT.Name) as CategoryFullName  "
                + " FROM [Transaction] as TRAN                                                  "
                + " LEFT JOIN Transactor as TRANER ON TRAN.PersonID = TRANER._id                "
                + " LEFT JOIN Category as CAT ON TRAN.CatID = CAT._ID                           "
                + " LEFT JOIN TranType ON TRAN.TranTypeID = TranType.TranTypeID                 "
                + " LEFT JOIN Category as CAT_PARENT ON CAT.ParentCatId = CAT_PARENT._id"
                + " ORDER BY TRAN.Date;                                                        ";

        // A parent id of -1 matches no Category row, so CAT_PARENT.Name is NULL, the concatenation
        // is NULL and ifnull falls back to the own name. Parent 'Bill' with child 'Water' gives
        // 'Bill:Water'. The UPPER sort key ignores case, and the second key orders names that
        // differ only in case.
        strTablesCreate = strTablesCreate
                + "DROP VIEW IF  EXISTS View_Category;                                       "
                + " CREATE VIEW IF NOT EXISTS                                                 "
                + " View_Category                                                             "
                + " AS                                                                        "
                + " SELECT                                                                      "
                + "  CAT.*,                                                             "
                + " CAT.ParentCatId as ParentCatId,                                                "
                + " CAT_PARENT.Name as ParentName,                                            "
                + " ifnull(CAT_PARENT.Name||':'||CAT.Name, CAT.Name) as CategoryFullName"
                + " FROM Category as CAT                                                      "
                + " LEFT JOIN Category as CAT_PARENT ON CAT.ParentCatId = CAT_PARENT._id"
                + " ORDER BY UPPER(CategoryFullName), CategoryFullName;                       ";

        // Per year-month, Withdrawal and Deposit are rebuilt from the raw and signed sums, which
        // holds for factors -1 and +1. A deposit of 100 and a withdrawal of 30 give
        // sum(Amount)=130 and sum(RealAmountVal)=70. So Withdrawal=(130-70)/-2=-30,
        // Deposit=(130+70)/2=100 and AmountTotal=70.
        strTablesCreate = strTablesCreate
                + "DROP VIEW IF  EXISTS View_Cash_Report;"
                + "CREATE VIEW IF NOT EXISTS "
                + "View_Cash_Report "
                + "AS "
                + "SELECT "
                + "strftime(\"%Y-%m\", [Date]) as Month, "
                + "(sum(Amount) - sum(RealAmountVal))/-2 as Withdrawal,  (sum(Amount) + sum(RealAmountVal))/2 as Deposit, "
                + "sum(RealAmountVal) as AmountTotal "
                + "FROM View_Transaction "
                + "GROUP BY Month;";
        
        strTablesCreate = strTablesCreate
                + "DROP VIEW IF  EXISTS View_Transactor; "
                + "CREATE VIEW IF NOT EXISTS "
                + "View_Transactor "
                + "AS "
                + "SELECT * "
                + "FROM Transactor "
                + "ORDER BY UPPER(Name), Name";

        return strTablesCreate;
    }


    /**
     * Adapter to map a cursor to items in listview
     */
    protected class DataLookupListAdapter extends CursorAdapter implements Filterable {

        /**
         * As a non-static inner class, the adapter queries the table and columns of the provider
         * that created it.
         */
        public DataLookupListAdapter(Context context, Cursor c) {
            super(context, c);
        }

        /**
         * The column shown, returned on selection and matched while filtering; subclasses override
         * it. It must be in the provider's field list, or getColumnIndex returns -1 and reading
         * the column fails.
         */
        protected String getDisplayFieldName() {
            return "Name";
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {

            // The platform layout's root is a TextView, hence the cast; text is set here and again
            // in bindView when views are reused.
            final LayoutInflater inflater = LayoutInflater.from(context);

            // Inflate a "Simple Dropdown Item 1line" layout for the view.
            final TextView view =
                (TextView) inflater.inflate(android.R.layout.simple_dropdown_item_1line, parent, false);

            // Sets the TextView's text value for this element.
            view.setText(cursor.getString(cursor.getColumnIndex(this.getDisplayFieldName()) ));
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ((TextView) view).setText(cursor.getString(cursor.getColumnIndex(this.getDisplayFieldName())));
        }

        @Override
        public String convertToString(Cursor cursor) {
            // CursorAdapter's filter uses this text for a chosen row, so picking an item fills an
            // autocomplete field with the display column's value.
            return cursor.getString(cursor.getColumnIndex(this.getDisplayFieldName()));
        }

        @Override
        public Cursor runQueryOnBackgroundThread(CharSequence constraint) {

            if (getFilterQueryProvider() != null) {
                return getFilterQueryProvider().runQuery(constraint);
            }

            StringBuilder buffer = null;
            String[] args = null;
            // A null constraint adds no condition, so all rows return. Otherwise both sides are
            // upper-cased because GLOB is case-sensitive, and the trailing * makes a prefix match:
            // typing 'fo' binds 'FO*', which matches 'Food'.
            if (constraint != null) {
                buffer = new StringBuilder();
                buffer.append("UPPER(");
                buffer.append(this.getDisplayFieldName());
                buffer.append(") GLOB ?");
                args = new String[] {constraint.toString().toUpperCase() + "*"};
            }
            // Unlike fetch, this cursor is not moved to its first row, and results are sorted by
            // the display column.
            Cursor cursor = BaseDataProvider.mDb.query(
                    BaseDataProvider.this.getViewTableName(),
                    BaseDataProvider.this.getFieldList(),
                    buffer == null ? null : buffer.toString(),
                            args,
                    null,
                    null,
                    this.getDisplayFieldName() + " ASC ");
            return cursor;
        }
    }
}
