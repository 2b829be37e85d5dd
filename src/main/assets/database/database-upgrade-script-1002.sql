DELETE FROM UserSetting WHERE UserID NOT IN (SELECT ID FROM User)
--SPLIT-HERE--
DELETE FROM UserBookmark WHERE UserID NOT IN (SELECT ID FROM User)
--SPLIT-HERE--
INSERT OR IGNORE INTO UpgradeLog (VersionNumber, Description) VALUES (1002, 'Orphaned user data removed')
