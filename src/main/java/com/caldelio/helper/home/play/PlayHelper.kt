/*
 * Declares an empty class with no members, state or behaviour.
 */
package com.caldelio.helper.home.play

class PlayHelper
