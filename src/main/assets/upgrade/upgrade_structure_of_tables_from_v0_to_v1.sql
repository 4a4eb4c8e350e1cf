-- Schema v0 to v1: tables and views. DbHelper runs one statement at a time: a statement ends
-- with a line ending in ';', and lines starting with '--' are skipped.

CREATE TABLE IF NOT EXISTS settings(id TEXT PRIMARY KEY, value TEXT);

CREATE TABLE IF NOT EXISTS units(_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT);

CREATE TABLE IF NOT EXISTS ShoppingLists(_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, note TEXT, updated_time TEXT);

CREATE TABLE IF NOT EXISTS ShoppingItems(_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, note TEXT,
    quantity REAL, unit_id INTEGER, shopping_list_id INTEGER, price REAL, status INTEGER, updated_time TEXT);

CREATE VIEW IF NOT EXISTS View_ShoppingLists AS SELECT * FROM ShoppingLists;

-- unit is the name of the item's unit; an item without a unit keeps its row with unit null.
CREATE VIEW IF NOT EXISTS View_ShoppingItems AS
    SELECT ShoppingItems.*, units.name AS unit
    FROM ShoppingItems LEFT JOIN units ON ShoppingItems.unit_id = units._id;
