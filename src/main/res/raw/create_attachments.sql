CREATE TABLE attachments (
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
    binaryData BLOB,
    UNIQUE (uid, folderId, partId)
);
CREATE INDEX attachments_folder ON attachments (folderId);
