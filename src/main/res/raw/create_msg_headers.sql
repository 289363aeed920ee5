CREATE TABLE msg_headers (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    uid INTEGER NOT NULL,
    folderId INTEGER NOT NULL,
    dateMillis INTEGER DEFAULT 0,
    messageSize INTEGER DEFAULT 0,
    sender TEXT,
    recipient TEXT,
    cc TEXT,
    bcc TEXT,
    replyTo TEXT,
    subject TEXT,
    flags INTEGER DEFAULT 0,
    attachCount INTEGER NOT NULL DEFAULT 0,
    UNIQUE (uid, folderId)
);
CREATE INDEX msg_headers_folder_date ON msg_headers (folderId, dateMillis);
