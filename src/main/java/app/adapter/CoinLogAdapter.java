/*
 * Shows a list of coin log entries in a RecyclerView, one row per entry with a signed coin amount,
 * an optional money amount and a date. The constructor reads the coin unit text once from the
 * application context, and each bind appends it to the entry's count. setCoinLogs swaps in a new
 * list by reference and redraws every row, so later changes the caller makes to that list are seen
 * on the next bind.
 */
package app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.config.SmartHelperApplication;
import com.caldelio.helper.bean.ResultCoinLog;
import com.caldelio.common.utils.CommonUtils;

import java.util.List;

public class CoinLogAdapter extends RecyclerView.Adapter<CoinLogAdapter.CoinLogViewHolder> {

	public List<ResultCoinLog.CoinLog> coinLogs;
	public Context context;
	/**
	 * Unit suffix appended to every coin amount; it is read from the application-level context,
	 * not from the context passed to the constructor.
	 */
	public String goldUnit;
	
	public CoinLogAdapter(Context context, List<ResultCoinLog.CoinLog> coinItems) {
		this.coinLogs = coinItems;
		this.context = context;
		this.goldUnit = SmartHelperApplication.getAppContext().getResources().getString(R.string.text_coins);
	}

	@Override
	public CoinLogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_coin_log_adapter, parent, false);
		return new CoinLogViewHolder(view);
	}

	@Override
	public void onBindViewHolder(CoinLogViewHolder holder, int position) {
		ResultCoinLog.CoinLog logItem = coinLogs.get(position);
		int goldY = logItem.GoldenNum;
		// Only positive counts get an explicit plus sign; negative counts already carry their
		// minus sign from string conversion, and zero gets no sign. For example 5 becomes "+5"
		// followed by the unit, and -3 becomes "-3" followed by the unit.
		String goldStr = goldY > 0 ? "+" + goldY + goldUnit : goldY + goldUnit;
		holder.goldText.setText(goldStr);
		// An empty or null Money sets empty text so that a recycled row does not keep the amount
		// of an earlier entry.
		if(!TextUtils.isEmpty(logItem.Money))
			holder.moneyText.setText(String.format(context.getResources().getString(R.string.text_price_yuan), logItem.Money));
		else
			holder.moneyText.setText("");
		holder.dateText.setText(CommonUtils.toChineseDateFromDash(logItem.OpDate));
	}

	@Override
	public int getItemCount() {
		return coinLogs.size();
	}

	/**
	 * Replaces the list and redraws every row with no per-item change animation.
	 */
	public void setCoinLogs(List<ResultCoinLog.CoinLog> coinItems) {
		this.coinLogs = coinItems;
		notifyDataSetChanged();
	}

	public static class CoinLogViewHolder extends RecyclerView.ViewHolder {

		public TextView goldText;
		public TextView moneyText;
		public TextView dateText;

		public CoinLogViewHolder(View itemView) {
			super(itemView);
			goldText = (TextView) itemView.findViewById(R.id.gold_text);
			moneyText = (TextView) itemView.findViewById(R.id.money_text);
			dateText = (TextView) itemView.findViewById(R.id.date_text);
		}
	}
}
