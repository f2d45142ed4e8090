// Stand-in of the host's Jest results processor (loaded by Jest before 20.0.0 through --testResultsProcessor): it prints
// each test file's result with its path and each test's result and full name, as the reporter does, and gives back
// Jest's results.
'use strict';

const {printTestResult} = require('./jest-intellij-reporter');

module.exports = results => {
  results.testResults.forEach(testResult => printTestResult(testResult));
  return results;
};
