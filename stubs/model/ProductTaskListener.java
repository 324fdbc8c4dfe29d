package model;

import app.model.SizedBase;

/**
 * Stand-in type (Play billing, not served): hears how a product query goes.
 */
public interface ProductTaskListener {
    void onResult(SizedBase result);

    void onComplete();

    void onError(ProductException error);
}
