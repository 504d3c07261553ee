package unnamed;

import android.content.Context;

public final class StatusProvider implements Provider {

    @Override
    public void onAttach(LayoutCallback callback) { }

    @Override
    public void provideStatus(Context context, ProviderContext pctx, LayoutCallback callback) {
        // Always reports an initial state with no items, whatever the context.
        callback.accept(new InitialState(EmptyItems.INSTANCE));
    }

}
