/*
 * Holds one shared int counter. The nested holder class creates the single instance on the first
 * getInstance call, relying on class initialisation for lazy, one-time construction.
 */
package app.account;

public class CounterHolder {
    private int count;
    private CounterHolder() {count = 0;}
    private static class InstanceHolder {
        private final static CounterHolder instance=new CounterHolder();
        public static CounterHolder getInstance(){
            return instance;
        }
    }
    public final static CounterHolder getInstance() {
        return InstanceHolder.getInstance();
    }
    public void setCount(int _count) {
        count = _count;
    }
    public int getCount() {
        return count;
    }
}
