-- Schema and sample course of the database asset database/HJI1-d.db.
-- Build: sqlite3 -bail target/assets/database/HJI1-d.db < src/main/sql/HJI1-d.sql
-- Dates are text yyyy-MM-dd HH:mm:ss.SSSSZ. Enum-valued columns hold the Java enum names.
BEGIN;

CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');

-- Settings. Value has TEXT affinity: the code reads values as strings.
-- Code 'CurrentUserID' holds the ID of the current user (written by SetCurrentUser*).
CREATE TABLE SystemSetting (Code TEXT PRIMARY KEY, DataType TEXT NOT NULL, Value TEXT);
-- Per-user settings, also the reading location (Codes 'ChapterID' and 'PageNumber').
CREATE TABLE UserSetting (UserID INTEGER NOT NULL, Code TEXT NOT NULL, DataType TEXT NOT NULL, Value TEXT,
  PRIMARY KEY (UserID, Code));

-- DeletedDatetime NULL = active; set = in the recycle bin.
CREATE TABLE User (ID INTEGER PRIMARY KEY AUTOINCREMENT, Name TEXT NOT NULL, AvatarImageFilePath TEXT,
  ExperiencePoints INTEGER NOT NULL DEFAULT 0, DeletedDatetime TEXT);

-- Pages are chapters/<PublishOutputPrefix><page>.html, page = 1..Length.
-- UnlockedByQuizCode: passing that quiz unlocks the chapter.
CREATE TABLE Chapter (ID INTEGER PRIMARY KEY, "Order" INTEGER NOT NULL, Name TEXT NOT NULL,
  Length INTEGER NOT NULL, PublishOutputPrefix TEXT NOT NULL, MarkupFilename TEXT,
  IsUnlockedByDefault INTEGER NOT NULL DEFAULT 0,
  ShowInVocabQuizConfiguration INTEGER NOT NULL DEFAULT 0,
  ShowInConjugationQuizConfiguration INTEGER NOT NULL DEFAULT 0,
  ShowInKanjiFlashCardConfiguration INTEGER NOT NULL DEFAULT 0,
  ShowInKanjiStrokeOrderConfiguration INTEGER NOT NULL DEFAULT 0,
  ShowInKanjiWritingPracticeConfiguration INTEGER NOT NULL DEFAULT 0,
  UnlockedByQuizCode TEXT);
CREATE TABLE UserChapter (UserID INTEGER NOT NULL, ChapterID INTEGER NOT NULL, UnlockedDatetime TEXT,
  IsLocked INTEGER, PRIMARY KEY (UserID, ChapterID));

CREATE TABLE QuizConfiguration (Code TEXT PRIMARY KEY, QuizTypeCode TEXT NOT NULL, ChapterID INTEGER,
  StartFormCode TEXT, IncludePreviousChapters INTEGER, TopMissedMode INTEGER);
CREATE TABLE ConjugationQuizConfigurationProperty (QuizConfigCode TEXT NOT NULL, VerbPropertyCode TEXT NOT NULL);
CREATE TABLE ConjugationQuizConfigurationCategory (QuizConfigCode TEXT NOT NULL, VerbCategoryCode TEXT NOT NULL);
CREATE TABLE ConjugationQuizConfigurationForm (QuizConfigCode TEXT NOT NULL, VerbFormCode TEXT NOT NULL);

-- UnlockedByQuizCode: passing that quiz unlocks this one.
CREATE TABLE Quiz (Code TEXT PRIMARY KEY, "Order" INTEGER NOT NULL, QuizTypeCode TEXT NOT NULL,
  QuizConfigCode TEXT NOT NULL REFERENCES QuizConfiguration (Code), Name TEXT NOT NULL, Subtitle TEXT,
  IsUnlockedByDefault INTEGER NOT NULL DEFAULT 0, ShowInMenus INTEGER NOT NULL DEFAULT 0,
  IsFreestyle INTEGER NOT NULL DEFAULT 0, Other TEXT, UnlockedByQuizCode TEXT);
CREATE TABLE UserQuiz (UserID INTEGER NOT NULL, QuizCode TEXT NOT NULL, FirstPassedDatetime TEXT,
  MostRecentNumberOfStars INTEGER, MaxNumberOfStars INTEGER, UnlockedDatetime TEXT, IsLocked INTEGER,
  PRIMARY KEY (UserID, QuizCode));

-- For KanjiStrokes/KanjiFlashcard, QuestionSoundPath is the image file name (the app prefixes
-- images/kanjistrokeorder/ or images/kanjiflashcard/).
CREATE TABLE Question (ID INTEGER PRIMARY KEY, QuizTypeCode TEXT NOT NULL, PertainsToChapterID INTEGER NOT NULL,
  Prompt TEXT, QuestionText TEXT, QuestionImagePath TEXT, QuestionSoundPath TEXT, HelpText TEXT, Meaning TEXT,
  Category TEXT, FromVerbFormCode TEXT, TargetVerbFormCode TEXT, VerbPropertyCode TEXT, KanjiID INTEGER);
-- Vocab questions carry only their correct answer; the other choices are drawn from other words.
CREATE TABLE Answer (ID INTEGER PRIMARY KEY, QuestionID INTEGER NOT NULL, AnswerText TEXT NOT NULL,
  IsCorrect INTEGER NOT NULL DEFAULT 0, AnswerSoundPath TEXT);
CREATE INDEX IX_Answer_Question ON Answer (QuestionID);
CREATE TABLE KanjiReading (KanjiID INTEGER NOT NULL,
  KanjiReadingTypeCode TEXT NOT NULL CHECK (KanjiReadingTypeCode IN ('On', 'Kun')),
  Yomigana TEXT NOT NULL, Okurigana TEXT NOT NULL DEFAULT '', "Order" INTEGER NOT NULL);

-- Response history for most-missed mode, trimmed per user and question.
CREATE TABLE UserQuestionResponse (ID INTEGER PRIMARY KEY AUTOINCREMENT, UserID INTEGER NOT NULL,
  QuestionID INTEGER NOT NULL, WhenLastAnswered TEXT NOT NULL, CorrectInd INTEGER NOT NULL);
CREATE TABLE UserQuestionMetrics (UserID INTEGER NOT NULL, QuestionID INTEGER NOT NULL,
  TotalExperiencePointsEarned INTEGER NOT NULL DEFAULT 0, ConsecutiveCorrectCount INTEGER NOT NULL DEFAULT 0,
  MaxConsecutiveCorrectCount INTEGER NOT NULL DEFAULT 0, OverallCorrectCount INTEGER NOT NULL DEFAULT 0,
  OverallIncorrectCount INTEGER NOT NULL DEFAULT 0, WhenLastAnswered TEXT, WhenLastAnsweredCorrectly TEXT,
  WhenLastAnsweredIncorrectly TEXT, PRIMARY KEY (UserID, QuestionID));

CREATE TABLE UserBookmark (ID INTEGER PRIMARY KEY AUTOINCREMENT, UserID INTEGER NOT NULL,
  ChapterID INTEGER NOT NULL, PageNumber INTEGER NOT NULL, Note TEXT, UNIQUE (UserID, ChapterID, PageNumber));

-- Filename is under images/fullscreenphotos/ in the downloaded content.
CREATE TABLE Photo (Code TEXT PRIMARY KEY, "Order" INTEGER NOT NULL, ChapterID INTEGER NOT NULL,
  Filename TEXT NOT NULL, Caption TEXT);

INSERT INTO SystemSetting (Code, DataType, Value) VALUES
  ('CurrentDataVersionNumber', 'Int', '1000'),
  ('UserRecycleBinSize', 'Int', '5'),
  ('TopMostMissedResponseQueueSize', 'Int', '8');

-- Chapters: list index 0 is the introduction. Chapter N+1 is unlocked by chapter N's review.
INSERT INTO Chapter (ID, "Order", Name, Length, PublishOutputPrefix, MarkupFilename, IsUnlockedByDefault,
  ShowInVocabQuizConfiguration, ShowInConjugationQuizConfiguration, ShowInKanjiFlashCardConfiguration,
  ShowInKanjiStrokeOrderConfiguration, ShowInKanjiWritingPracticeConfiguration, UnlockedByQuizCode) VALUES
  (1, 1, 'Introduction', 3, 'ch01-', 'ch01.xml', 1, 0, 0, 0, 0, 0, NULL),
  (2, 2, 'Greetings', 3, 'ch02-', 'ch02.xml', 0, 1, 0, 0, 0, 0, 'review01'),
  (3, 3, 'People and Names', 3, 'ch03-', 'ch03.xml', 0, 1, 0, 0, 0, 0, 'review02'),
  (4, 4, 'Numbers', 3, 'ch04-', 'ch04.xml', 0, 0, 0, 1, 1, 1, 'review03'),
  (5, 5, 'Asking Questions', 3, 'ch05-', 'ch05.xml', 0, 0, 0, 0, 0, 0, 'review04'),
  (6, 6, 'The Particles wa and ga', 3, 'ch06-', 'ch06.xml', 0, 0, 0, 0, 0, 0, 'review05'),
  (7, 7, 'Verbs: the Masu Form', 3, 'ch07-', 'ch07.xml', 0, 0, 1, 0, 0, 0, 'review06'),
  (8, 8, 'Adjectives', 3, 'ch08-', 'ch08.xml', 0, 0, 0, 0, 0, 0, 'review07'),
  (9, 9, 'Days and Months', 3, 'ch09-', 'ch09.xml', 0, 0, 0, 1, 1, 1, 'review08'),
  (10, 10, 'The Te Form', 3, 'ch10-', 'ch10.xml', 0, 0, 1, 0, 0, 0, 'review09'),
  (11, 11, 'Counting Things', 3, 'ch11-', 'ch11.xml', 0, 0, 0, 0, 0, 0, 'review10');

INSERT INTO QuizConfiguration (Code, QuizTypeCode, ChapterID, StartFormCode, IncludePreviousChapters, TopMissedMode)
  SELECT printf('review%02d', ID), 'Grammar', ID, NULL, 0, NULL FROM Chapter WHERE ID <= 10;
INSERT INTO QuizConfiguration (Code, QuizTypeCode, ChapterID, StartFormCode, IncludePreviousChapters, TopMissedMode) VALUES
  ('vocab', 'Vocab', 3, NULL, 1, 0),
  ('conjugation', 'Conjugation', 10, 'Dictionary', NULL, NULL),
  ('kanjiflashcard', 'KanjiFlashcard', 9, NULL, 1, 0),
  ('kanjistrokes', 'KanjiStrokes', 9, NULL, 1, 0);
INSERT INTO ConjugationQuizConfigurationProperty VALUES ('conjugation', 'GodanAmbassador');
INSERT INTO ConjugationQuizConfigurationCategory VALUES
  ('conjugation', 'Ichidan'), ('conjugation', 'Godan'), ('conjugation', 'Irregular');
INSERT INTO ConjugationQuizConfigurationForm VALUES ('conjugation', 'Masu'), ('conjugation', 'Te');

-- Chapter reviews: review N belongs to chapter N; passing it unlocks chapter N+1 and review N+1.
INSERT INTO Quiz (Code, "Order", QuizTypeCode, QuizConfigCode, Name, Subtitle, IsUnlockedByDefault, ShowInMenus,
  IsFreestyle, Other, UnlockedByQuizCode)
  SELECT printf('review%02d', ID), ID, 'Grammar', printf('review%02d', ID), 'Chapter Review', Name, ID = 1, 1, 0, NULL,
    CASE WHEN ID > 1 THEN printf('review%02d', ID - 1) END
  FROM Chapter WHERE ID <= 10;
INSERT INTO Quiz (Code, "Order", QuizTypeCode, QuizConfigCode, Name, Subtitle, IsUnlockedByDefault, ShowInMenus,
  IsFreestyle, Other, UnlockedByQuizCode) VALUES
  ('vocab', 11, 'Vocab', 'vocab', 'Vocabulary Practice', 'Words and phrases', 1, 1, 1, NULL, NULL),
  ('conjugation', 12, 'Conjugation', 'conjugation', 'Conjugation Practice', 'Masu and te forms', 1, 1, 1, NULL, NULL),
  ('kanjiflashcard', 13, 'KanjiFlashcard', 'kanjiflashcard', 'Kanji Flashcards', 'Meanings', 1, 1, 1, NULL, NULL),
  ('kanjistrokes', 14, 'KanjiStrokes', 'kanjistrokes', 'Kanji Stroke Counts', 'Strokes and readings', 1, 1, 1, NULL, NULL);

-- Grammar (chapter reviews)
INSERT INTO Question (ID, QuizTypeCode, PertainsToChapterID, QuestionText, HelpText) VALUES
  (1, 'Grammar', 1, 'How many basic kana are there in each syllabary?', 'Count the rows of the kana chart.'),
  (2, 'Grammar', 1, 'Which script is used mainly for foreign loanwords?', NULL),
  (3, 'Grammar', 2, 'What do you say to a friend in the morning?', NULL),
  (4, 'Grammar', 3, 'How do you say "I am a student"?', NULL),
  (5, 'Grammar', 4, 'What is 3 + 4 in Japanese?', NULL),
  (6, 'Grammar', 5, 'Which particle turns a sentence into a question?', NULL),
  (7, 'Grammar', 6, 'Which particle marks the topic of a sentence?', NULL),
  (8, 'Grammar', 7, 'What is the polite present form of たべる?', NULL),
  (9, 'Grammar', 8, 'How do you say "a big house"?', NULL),
  (10, 'Grammar', 9, 'Which word means Sunday?', NULL),
  (11, 'Grammar', 10, 'Which form connects "eat" and "drink" in one sentence?', NULL);
INSERT INTO Answer (QuestionID, AnswerText, IsCorrect) VALUES
  (1, '46', 1), (1, '26', 0), (1, '100', 0),
  (2, 'Katakana', 1), (2, 'Hiragana', 0), (2, 'Kanji', 0),
  (3, 'おはよう', 1), (3, 'こんばんは', 0), (3, 'さようなら', 0),
  (4, 'わたしはがくせいです', 1), (4, 'わたしががくせいか', 0), (4, 'がくせいはわたしです', 0),
  (5, 'なな', 1), (5, 'ろく', 0), (5, 'はち', 0),
  (6, 'か', 1), (6, 'を', 0), (6, 'に', 0),
  (7, 'は', 1), (7, 'を', 0), (7, 'へ', 0),
  (8, 'たべます', 1), (8, 'たべる', 0), (8, 'たべない', 0),
  (9, 'おおきいいえ', 1), (9, 'いえおおきい', 0), (9, 'おおきいのいえ', 0),
  (10, 'にちようび', 1), (10, 'げつようび', 0), (10, 'どようび', 0),
  (11, 'The te form', 1), (11, 'The masu form', 0), (11, 'The dictionary form', 0);

-- Vocab: chapter 2 (4 words) and chapter 3 (8 words)
INSERT INTO Question (ID, QuizTypeCode, PertainsToChapterID, Prompt, QuestionText, Meaning) VALUES
  (101, 'Vocab', 2, NULL, 'good morning', 'good morning'),
  (102, 'Vocab', 2, NULL, 'hello', 'hello, good afternoon'),
  (103, 'Vocab', 2, NULL, 'thank you', 'thank you'),
  (104, 'Vocab', 2, NULL, 'goodbye', 'goodbye'),
  (105, 'Vocab', 3, '私', 'I, me', 'I, me'),
  (106, 'Vocab', 3, NULL, 'you', 'you'),
  (107, 'Vocab', 3, '名前', 'name', 'name'),
  (108, 'Vocab', 3, '先生', 'teacher', 'teacher'),
  (109, 'Vocab', 3, '学生', 'student', 'student'),
  (110, 'Vocab', 3, '友達', 'friend', 'friend'),
  (111, 'Vocab', 3, '人', 'person', 'person'),
  (112, 'Vocab', 3, '日本', 'Japan', 'Japan');
INSERT INTO Answer (QuestionID, AnswerText, IsCorrect, AnswerSoundPath) VALUES
  (101, 'おはよう', 1, 'ohayou'), (102, 'こんにちは', 1, 'konnichiwa'), (103, 'ありがとう', 1, 'arigatou'),
  (104, 'さようなら', 1, 'sayounara'), (105, 'わたし', 1, 'watashi'), (106, 'あなた', 1, 'anata'),
  (107, 'なまえ', 1, 'namae'), (108, 'せんせい', 1, 'sensei'), (109, 'がくせい', 1, 'gakusei'),
  (110, 'ともだち', 1, 'tomodachi'), (111, 'ひと', 1, 'hito'), (112, 'にほん', 1, 'nihon');

-- Conjugation: dictionary form to masu/te form
INSERT INTO Question (ID, QuizTypeCode, PertainsToChapterID, QuestionText, Meaning, Category, FromVerbFormCode,
  TargetVerbFormCode, VerbPropertyCode) VALUES
  (201, 'Conjugation', 7, 'のむ', 'to drink', 'Godan', 'Dictionary', 'Masu', 'GodanAmbassador'),
  (202, 'Conjugation', 7, 'かく', 'to write', 'Godan', 'Dictionary', 'Masu', 'GodanAmbassador'),
  (203, 'Conjugation', 7, 'たべる', 'to eat', 'Ichidan', 'Dictionary', 'Masu', NULL),
  (204, 'Conjugation', 7, 'する', 'to do', 'Irregular', 'Dictionary', 'Masu', NULL),
  (205, 'Conjugation', 10, 'のむ', 'to drink', 'Godan', 'Dictionary', 'Te', 'GodanAmbassador'),
  (206, 'Conjugation', 10, 'かく', 'to write', 'Godan', 'Dictionary', 'Te', 'GodanAmbassador');
INSERT INTO Answer (QuestionID, AnswerText, IsCorrect) VALUES
  (201, 'のみます', 1), (201, 'のむます', 0), (201, 'のめます', 0),
  (202, 'かきます', 1), (202, 'かくます', 0), (202, 'かけます', 0),
  (203, 'たべます', 1), (203, 'たべります', 0), (203, 'たびます', 0),
  (204, 'します', 1), (204, 'するます', 0), (204, 'さます', 0),
  (205, 'のんで', 1), (205, 'のみて', 0), (205, 'のって', 0),
  (206, 'かいて', 1), (206, 'かきて', 0), (206, 'かって', 0);

-- Kanji: flashcards (meaning) and stroke counts with readings. Images: kanji<KanjiID>.png
INSERT INTO Question (ID, QuizTypeCode, PertainsToChapterID, Prompt, QuestionText, QuestionSoundPath, Meaning, KanjiID) VALUES
  (301, 'KanjiFlashcard', 4, '一', 'What does this kanji mean?', 'kanji1.png', 'one', 1),
  (302, 'KanjiFlashcard', 4, '二', 'What does this kanji mean?', 'kanji2.png', 'two', 2),
  (303, 'KanjiFlashcard', 4, '三', 'What does this kanji mean?', 'kanji3.png', 'three', 3),
  (304, 'KanjiFlashcard', 9, '日', 'What does this kanji mean?', 'kanji4.png', 'day, sun', 4),
  (305, 'KanjiFlashcard', 9, '月', 'What does this kanji mean?', 'kanji5.png', 'month, moon', 5),
  (401, 'KanjiStrokes', 4, '一', 'How many strokes?', 'kanji1.png', 'one', 1),
  (402, 'KanjiStrokes', 4, '二', 'How many strokes?', 'kanji2.png', 'two', 2),
  (403, 'KanjiStrokes', 4, '三', 'How many strokes?', 'kanji3.png', 'three', 3),
  (404, 'KanjiStrokes', 9, '日', 'How many strokes?', 'kanji4.png', 'day, sun', 4),
  (405, 'KanjiStrokes', 9, '月', 'How many strokes?', 'kanji5.png', 'month, moon', 5);
INSERT INTO Answer (QuestionID, AnswerText, IsCorrect) VALUES
  (301, 'one', 1), (301, 'two', 0), (301, 'ten', 0),
  (302, 'two', 1), (302, 'three', 0), (302, 'one', 0),
  (303, 'three', 1), (303, 'river', 0), (303, 'two', 0),
  (304, 'day, sun', 1), (304, 'moon', 0), (304, 'eye', 0),
  (305, 'month, moon', 1), (305, 'day, sun', 0), (305, 'tree', 0),
  (401, '1', 1), (401, '2', 0), (401, '3', 0),
  (402, '2', 1), (402, '1', 0), (402, '3', 0),
  (403, '3', 1), (403, '2', 0), (403, '4', 0),
  (404, '4', 1), (404, '5', 0), (404, '3', 0),
  (405, '4', 1), (405, '5', 0), (405, '6', 0);
INSERT INTO KanjiReading (KanjiID, KanjiReadingTypeCode, Yomigana, Okurigana, "Order") VALUES
  (1, 'On', 'イチ', '', 1), (1, 'On', 'イツ', '', 2), (1, 'Kun', 'ひと', 'つ', 1),
  (2, 'On', 'ニ', '', 1), (2, 'Kun', 'ふた', 'つ', 1),
  (3, 'On', 'サン', '', 1), (3, 'Kun', 'み', 'っつ', 1),
  (4, 'On', 'ニチ', '', 1), (4, 'On', 'ジツ', '', 2), (4, 'Kun', 'ひ', '', 1), (4, 'Kun', 'か', '', 2),
  (5, 'On', 'ゲツ', '', 1), (5, 'On', 'ガツ', '', 2), (5, 'Kun', 'つき', '', 1);

INSERT INTO Photo (Code, "Order", ChapterID, Filename, Caption) VALUES
  ('photo1', 1, 1, 'photo1.png', 'A quiet street in the morning'),
  ('photo2', 2, 1, 'photo2.png', 'A train station sign written in kana and kanji'),
  ('photo3', 3, 1, 'photo3.png', 'A shop front with a paper lantern');

COMMIT;
