/*
 * Shows the user's scorecards in a CareerMSCardMainF added at run time, and the search action
 * opens SearchCardActivity with the date of the last loaded match. The card list is handed to the
 * search screen through a static field on SmartHelperApplication, and awaitingResult marks a
 * search in progress. Results come back as MatchScoreGroup events on the EventBus. The first
 * non-empty group after a search is pushed into the fragment, and its title becomes the search
 * type for the next search.
 */
package com.caldelio.helper.home.main.career;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.career.CareerMSCardMainF;
import com.caldelio.Smarthelper.career.bean.MatchScoreInfo;
import com.caldelio.Smarthelper.config.SmartHelperApplication;
import com.caldelio.common.utils.Logger;
import com.caldelio.helper.config.BaseA;
import com.caldelio.helper.search.SearchCardActivity;
import com.caldelio.common.utils.CommonUtils;

import java.util.List;

import app.score.MatchScoreGroup;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;

public class CareerCardA extends BaseA {
    /**
     * Captured from the fragment on the first search tap; later taps reuse this list and do not
     * ask the fragment again.
     */
    public List<MatchScoreInfo> cards;
    /**
     * Set when a search is launched and cleared when a non-empty result arrives, so result events
     * with no pending search are ignored.
     */
    public boolean awaitingResult;
    public CareerMSCardMainF cardFragment;
    /**
     * Null until a result arrives; it then holds that result group's title, which is passed to the
     * next search.
     */
    public String searchType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_career_card_a);
        title(R.string.text_my_scorecards);

        action(R.drawable.ic_search, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cards == null) cards = cardFragment.getMatchList();

                MatchScoreInfo info = cardFragment.getLastMatchInfo();
                // If the fragment has no list or no last match yet, the tap does nothing and
                // awaitingResult stays unchanged.
                if (cards != null && info != null) {
                    String year = info.year;
                    String month = cardFragment.parseMonth(info.Date);
                    String day = cardFragment.parseDay(info.Date);

                    awaitingResult = true;
                    // The list travels to the search screen through this static field, not through
                    // the launch intent.
                    SmartHelperApplication.matchScoreInfos = cards;
                    SearchCardActivity.launch(CareerCardA.this, searchType, year, month, day);
                }
            }
        });

        // Resizes the action button to 30 by 30 dp, converted to pixels by CommonUtils.dpToPx, by
        // changing its layout params in place.
        ViewGroup.LayoutParams lp = action_btn.getLayoutParams();
        lp.width = CommonUtils.dpToPx(30F);
        lp.height = CommonUtils.dpToPx(30F);

        cardFragment = new CareerMSCardMainF();
        // commitNow adds the fragment synchronously, so cardFragment is attached by the time the
        // search action can use it; the state-loss variant skips the saved-state check.
        getSupportFragmentManager().beginTransaction().add(R.id.content, cardFragment).commitNowAllowingStateLoss();

        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate so the bus no longer delivers events to this
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MatchScoreGroup info) {
        // Null or empty groups are dropped, which leaves awaitingResult set until a non-empty
        // group arrives.
        if (cardFragment != null && info.getMatchScoreInfos() != null && info.getMatchScoreInfos().size() > 0) {
            if (awaitingResult) {
                Logger.error("CareerCard", "cardSize-> " + info.getMatchScoreInfos().size());
                cardFragment.updateTotalCacheList(info.getMatchScoreInfos());

                searchType = info.getTitle();
                awaitingResult = false;
            }
        }
    }
}
