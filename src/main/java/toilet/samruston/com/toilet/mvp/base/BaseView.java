/*
 * Empty marker interface that EmptyView and MainView extend as their common type.
 */
package toilet.samruston.com.toilet.mvp.base;

public interface BaseView {
}
