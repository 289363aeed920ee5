CREATE TABLE contacts (
    contactID TEXT PRIMARY KEY,
    contactData TEXT,
    flags INTEGER DEFAULT 0
);
