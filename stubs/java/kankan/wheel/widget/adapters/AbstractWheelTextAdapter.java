// Stand-in for the kankan android-wheel library's AbstractWheelTextAdapter (no Maven registry
// serves that library). It holds only the members this app calls.
package kankan.wheel.widget.adapters;

import android.content.Context;

/**
 * Supplies the texts a WheelView shows, one per item.
 */
public abstract class AbstractWheelTextAdapter {
	protected Context context;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	/** Number of items in the wheel. */
	public abstract int getItemsCount();

	/** Text shown for the item at index (0 &lt;= index &lt; getItemsCount()). */
	protected abstract CharSequence getItemText(int index);

	/**
	 * Public bridge to getItemText, which is protected and so cannot be called from WheelView's
	 * package.
	 */
	public final CharSequence textAt(int index) {
		return getItemText(index);
	}
}
