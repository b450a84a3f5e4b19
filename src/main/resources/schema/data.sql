-- Tables of the data layer itself: the description of tables and columns (TableDetails, ColumnDetails; the data layer fills them after the schema files)
-- that the code looks up, e.g. whether a column holds secret values (DATA_TYPE 'SCHAR').
CREATE TABLE IF NOT EXISTS TableDetails (
    TABLE_ID BIGSERIAL PRIMARY KEY,
    TABLE_NAME VARCHAR(250) NOT NULL UNIQUE
);

CREATE TABLE IF NOT EXISTS ColumnDetails (
    COLUMN_ID BIGSERIAL PRIMARY KEY,
    TABLE_ID BIGINT NOT NULL REFERENCES TableDetails (TABLE_ID) ON DELETE CASCADE,
    COLUMN_NAME VARCHAR(250) NOT NULL,
    DATA_TYPE VARCHAR(50) NOT NULL,
    UNIQUE (TABLE_ID, COLUMN_NAME)
);
