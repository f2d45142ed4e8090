// Stand-in of the host's Jest reporter (loaded by Jest through --reporters): it prints Jest's configuration with its
// coverage folder as a service message, ##teamcity[jestConfig coverageDirectory='…'], when the run starts, then each
// test file's result with its path and each test's result and full name.
'use strict';

/** A value of a service message: | ' [ ] and line breaks escaped with |. */
function escape(value) {
  return String(value).replace(/[|'\[\]\n\r]/g, c => '|' + ({'\n': 'n', '\r': 'r'}[c] || c));
}

/** Prints a test file's result with its path, then each test's result and full name. */
function printTestResult(testResult) {
  process.stdout.write(`${testResult.numFailingTests > 0 || testResult.testExecError ? 'FAIL' : 'PASS'} ${testResult.testFilePath}\n`);
  for (const result of testResult.testResults) {
    process.stdout.write(`  ${result.status} ${[...result.ancestorTitles, result.title].join(' ')}\n`);
  }
}

class JestIntellijReporter {
  constructor(globalConfig) {
    this._globalConfig = globalConfig;
  }

  onRunStart() {
    process.stdout.write(`##teamcity[jestConfig coverageDirectory='${escape(this._globalConfig.coverageDirectory)}']\n`);
  }

  onTestResult(test, testResult) {
    printTestResult(testResult);
  }
}

module.exports = JestIntellijReporter;
module.exports.printTestResult = printTestResult;
