CREATE TABLE IF NOT EXISTS UpgradeLog (VersionNumber INTEGER PRIMARY KEY, Description TEXT NOT NULL)
--SPLIT-HERE--
CREATE INDEX IF NOT EXISTS IX_UserQuestionResponse_UserQuestion ON UserQuestionResponse (UserID, QuestionID)
--SPLIT-HERE--
INSERT OR IGNORE INTO UpgradeLog (VersionNumber, Description) VALUES (1001, 'Response history index')
