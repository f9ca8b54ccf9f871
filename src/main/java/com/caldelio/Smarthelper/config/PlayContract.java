package com.caldelio.Smarthelper.config;

/**
 * The Play tab's contract with the home screen that hosts it; what a round's set-up reads from the tab is
 * app.match.MatchView.
 */
public interface PlayContract {
}
