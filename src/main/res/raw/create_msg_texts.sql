CREATE TABLE msg_text (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    uid INTEGER NOT NULL,
    folderId INTEGER NOT NULL,
    partId TEXT,
    dateMillis INTEGER DEFAULT 0,
    size INTEGER DEFAULT 0,
    partEncoding INTEGER DEFAULT 0,
    type INTEGER DEFAULT 0,
    filename TEXT,
    mimeType TEXT,
    charset TEXT,
    uniqueId TEXT,
    contentId TEXT,
    contentLocation TEXT,
    contentDescription TEXT,
    inline INTEGER DEFAULT 0,
    flags INTEGER DEFAULT 0,
    parentMimeType TEXT,
    bodyData BLOB,
    plainText TEXT,
    UNIQUE (uid, folderId, partId)
);
CREATE INDEX msg_text_folder ON msg_text (folderId);
