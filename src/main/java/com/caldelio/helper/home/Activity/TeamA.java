/*
 * Sets the team screen's layout and title on top of BaseA and adds no other logic.
 */
package com.caldelio.helper.home.Activity;

import android.os.Bundle;

import com.caldelio.Smarthelper.R;
import com.caldelio.helper.config.BaseA;

/*
    更多：其他球队
*/

public class TeamA extends BaseA {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team);

        title(R.string.team);
    }


}
