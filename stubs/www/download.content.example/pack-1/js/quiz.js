// The quiz page. It asks the app (window.Android) for the quiz, for freestyle quizzes the chapters
// to choose from, and the questions; asks them in turn; and reports each answer and the result.
var quiz, chapters = [], questions = [], index = 0, correct = 0;

function decode(b64) { return JSON.parse(decodeURIComponent(escape(atob(b64)))); }
function show(html) { document.getElementById('quiz').innerHTML = html; }
function value(id) { return document.getElementById(id).value; }
function checked(id) { return document.getElementById(id).checked; }

function quizDataCallback(b64) {
  quiz = decode(b64);
  if (quiz.isFreestyle) Android.loadChapterData(); else Android.loadQuestionData();
}

function chapterDataCallback(b64) {
  chapters = decode(b64);
  showSettings();
}

// Freestyle quizzes start from their settings; the sidebar's settings button shows them again.
function showSettings() {
  var html = '<h1>' + quiz.name + '</h1>';
  if (quiz.type == 'Conjugation') {
    html += '<p>From the dictionary form to the masu and te forms.</p>';
  } else {
    html += '<select id="chapter">' + chapters.map(function (c) {
      return '<option value="' + c.id + '"' + (c.isCurrentChapter ? ' selected' : '') + '>' + c.name + '</option>';
    }).join('') + '</select><br><label><input type="checkbox" id="previous" checked> Earlier chapters too</label>'
      + '<br><label><input type="checkbox" id="missed"> Most missed</label>';
  }
  show(html + '<br><button onclick="start()">Start</button>');
}

function start() {
  Android.loadFreestyleQuestionData(quiz.type == 'Conjugation'
    ? 'filter=chapter&fromForm=Dictionary&targetForms=Masu&targetForms=Te&category=Ichidan&category=Godan&category=Irregular'
    : 'chapterID=' + value('chapter') + '&includePrevious=' + checked('previous') + '&mostMissedMode=' + checked('missed'));
}

function questionDataCallback(b64) {
  questions = decode(b64);
  index = 0;
  correct = 0;
  ask();
}

function ask() {
  if (index >= questions.length) return finish();
  var q = questions[index];
  Android.updateMasterTheQuestionInterface(q.consecutiveCorrect, q.mostEverConsecutiveCorrect);
  var html = '<p>' + (index + 1) + ' / ' + questions.length + '</p><h2>' + (q.prompt || '') + ' ' + (q.question || '') + '</h2>';
  if (quiz.type == 'KanjiFlashcard' || quiz.type == 'KanjiStrokes') html += '<img src="' + q.sound + '">';
  q.answers.forEach(function (a, i) { html += '<button onclick="answer(' + i + ')">' + a.text + '</button>'; });
  show(html);
}

function answer(i) {
  var q = questions[index], a = q.answers[i];
  var streak = a.isCorrect ? q.consecutiveCorrect + 1 : 0;
  if (a.sound) Android.playSound(a.sound);
  if (a.isCorrect) correct++;
  Android.recordQuizQuestionResult(q.id, a.isCorrect, Math.min(streak, 4),
    Math.min(Math.max(streak, q.mostEverConsecutiveCorrect), 4));
  index++;
  ask();
}

function finish() {
  var stars = Math.round(5 * correct / Math.max(questions.length, 1));
  Android.recordQuizResult(stars);
  show('<h2>' + correct + ' of ' + questions.length + ' correct: ' + stars + ' stars</h2>');
}

function experiencePointsEarnedCallback(points) {
  document.getElementById('quiz').insertAdjacentHTML('beforeend', '<p>+' + points + ' XP</p>');
}

Android.loadQuizData();
