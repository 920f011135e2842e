package android.databinding;

/**
 * The app's binding component, as the binding compiler generates it: empty, since every binding adapter the app
 * uses is static.
 */
public interface DataBindingComponent {
}
