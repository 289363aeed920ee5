CREATE TABLE `groups` (
    groupID TEXT PRIMARY KEY,
    groupData TEXT,
    flags INTEGER DEFAULT 0
);
