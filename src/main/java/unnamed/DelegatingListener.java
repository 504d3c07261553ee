package unnamed;

/** Forwards points to an optional delegate. */
public final class DelegatingListener implements ResultPointCallback {
	public Decoder delegate;

    @Override
    public final void dispatch(Point point) {
        // Read once into a local so the check and the call use the same delegate even if the field
        // is reassigned.
        Decoder delegate = this.delegate;
        if (delegate != null) delegate.dispatch(point);
    }
}
