package androidx.databinding;

/**
 * The mapper that the data-binding runtime (DataBindingUtil) loads by this name; an app's build
 * provides it. It hands every layout to the app's own mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new app.databinding.layouts.DataBinderMapperImpl());
    }
}
