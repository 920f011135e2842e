package android.databinding;

/**
 * The mapper DataBindingUtil loads by name, as the binding compiler generates it: it hands over to the application's
 * mapper, which adds the app's layouts and the adapters library.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {

    DataBinderMapperImpl() {
        addMapper(new br.com.renrabex.taxifonecliente.vaidetaxi.DataBinderMapperImpl());
    }
}
