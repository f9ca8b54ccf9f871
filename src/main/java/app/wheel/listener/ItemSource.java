/*
 * Paged data source exposing page size, counts, string items and first-visible index.
 */
package app.wheel.listener;

/**
 * 用于分页加载的数据源
 */
public interface ItemSource {

	int getPageSize();

	int getCount();

	int getTotal();

	String getItem(int index);

	int getFirstVisible();
}
