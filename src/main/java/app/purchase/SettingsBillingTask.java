/*
 * Loads remote settings and product data, then refreshes purchases, delivering TaskResult values
 * to the BaseTask callbacks on the main thread. The mode field picks the chain: isOptional may
 * switch it from FORCE_SETTINGS to an optional mode, execute builds the matching RxJava stream,
 * and onComplete, onError and onCancel reset it to FORCE_SETTINGS. onInit must run before execute,
 * because it fills the context and the three keys that loadSettings and loadProducts read. The
 * shared settings holder from ServiceLocator is told when loading starts, finishes and updates.
 */
package app.purchase;

import android.content.Context;

import app.base.BillingCore;
import app.model.Catalog;
import app.storage.StorageBase;
import callback.ResultCallback;
import config.SettingsConfig;
import config.SettingsProvider;
import app.core.ServiceLocator;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import job.Job;
import media.StringUtils;
import model.ProductException;
import model.ProductFilter;
import model.ProductResult;
import model.ProductTask;
import model.ProductTaskListener;
import app.model.SizedBase;
import settings.LoadableTask;
import sources.DefaultSource;
import sources.KeyedSource;
import task.BaseTask;

import java.util.concurrent.Callable;

public class SettingsBillingTask extends BaseTask<SettingsBillingTask.TaskResult> implements LoadableTask {

    /**
     * Returned by getName as the task's identifier.
     */
    public static String NAME = "MainTask";

    protected Class<? extends LoadableTask> taskClass;

    protected Context context;

    protected String primaryKey;

    protected String secondaryKey;

    protected String tertiaryKey;

    /**
     * Starts as FORCE_SETTINGS and returns to it after every completion, error or cancel, so each
     * run begins forced unless isOptional changes it first.
     */
    protected LoadMode mode = LoadMode.FORCE_SETTINGS;

    /**
     * The result argument is ignored; the returned stream fails with the given load error.
     */
    private static ObservableSource errorResult(Throwable throwable, ProductResult result) {
        return Observable.error(throwable);
    }

    private void resetMode() {
        mode = LoadMode.FORCE_SETTINGS;
    }

    /**
     * Runs the purchase update job and emits its result.
     */
    protected Observable<ProductResult> updatePurchases() {
        // Bridges the job's listener callbacks into an Observable: each result becomes onNext,
        // cancel is turned into an error, and on cancel, error or completion the listener removes
        // itself so it stops feeding a finished emitter.
        return Observable.create(new ObservableOnSubscribe<ProductResult>() {
            @Override
            public void subscribe(final ObservableEmitter<ProductResult> emitter) {
                try {
                    // Nothing is registered or started if the subscriber has already disposed.
                    if (!emitter.isDisposed()) {
                        final Job job = ServiceLocator.get(BillingCore.class).getJob();
                        job.addListener(new ResultCallback<ProductResult>() {
                            @Override
                            public void onResult(ProductResult productResult) {
                                emitter.onNext(productResult);
                            }

                            @Override
                            public void onCancel() {
                                job.removeListener(this);
                                emitter.onError(new RuntimeException("Update the PurPro was canceled"));
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                job.removeListener(this);
                                emitter.onError(throwable);
                            }

                            @Override
                            public void onComplete() {
                                job.removeListener(this);
                                emitter.onComplete();
                            }
                        });
                        job.start();
                    }
                } catch (Throwable e) {
                    // A failure while getting or starting the job becomes a stream error instead
                    // of escaping subscribe.
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(Schedulers.io());
    }

    protected Observable<SettingsProvider> loadSettings() {
        // Passes the three keys filled in onInit in order, with the build type key wrapped as a
        // DefaultSource rather than a KeyedSource.
        return SettingsProviders.load(
                new KeyedSource<>(SettingsProvider.class, primaryKey),
                new KeyedSource<>(SettingsProvider.class, secondaryKey),
                new DefaultSource<>(SettingsProvider.class, tertiaryKey)
        );
    }

    private ObservableSource onLoadError(final Throwable throwable) {
        // Runs a purchase update even though loading failed, then replaces each emitted result
        // with the original error, so purchases are refreshed but the stream still fails. If the
        // update emits no result and completes, the error is not raised.
        return updatePurchases().flatMap(new Function<ProductResult, ObservableSource<ProductResult>>() {
            @Override
            public ObservableSource<ProductResult> apply(ProductResult result) {
                return errorResult(throwable, result);
            }
        });
    }

    public void refreshPurchases() {
        // Runs only the purchase update, tagging each result NOTIFICATION; settings are marked
        // updated once per result here and once more on completion through observe.
        observe(updatePurchases().map(new Function<ProductResult, TaskResult>() {
            @Override
            public TaskResult apply(ProductResult result) {
                ServiceLocator.getInstance().settings().onUpdated();
                return new TaskResult(LoadMode.NOTIFICATION, result);
            }
        }));
    }

    @Override
    public void onResult(TaskResult taskResult) {
        super.onResult(taskResult);
    }

    protected DisposableObserver<TaskResult> observe(Observable<TaskResult> stream) {
        // doOnComplete marks settings updated only on normal completion, while doFinally marks
        // loading finished on completion, error or dispose. Work subscribes on io and events
        // arrive on the main thread, where they are forwarded to this task's onError, onResult and
        // onComplete.
        return stream.doFinally(new Action(){
            @Override
            public void run() {
                ServiceLocator.getInstance().settings().onLoadFinished();
            }

        }).doOnComplete(
                new Action() {
                    @Override
                    public void run() {
                        ServiceLocator.getInstance().settings().onUpdated();
                    }
                }
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<TaskResult>() {
            @Override
            public void onError(Throwable error) {
                SettingsBillingTask.this.onError(error);
            }

            @Override
            public void onNext(TaskResult result) {
                SettingsBillingTask.this.onResult(result);
            }

            @Override
            public void onComplete() {
                SettingsBillingTask.this.onComplete();
            }
        });
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public boolean isOptional() {
        // hasSettings takes priority over needsBilling; if neither holds, mode keeps its current
        // value, so the answer depends on earlier calls. E.g. hasSettings true sets
        // OPTIONAL_SETTINGS and returns true; both false with mode FORCE_SETTINGS returns false.
        // Calling this changes the mode that execute reads.
        boolean supported = ServiceLocator.getInstance().settings().hasSettings();
        boolean shouldRun = ServiceLocator.getInstance().settings().needsBilling();
        if (supported) {
            this.mode = LoadMode.OPTIONAL_SETTINGS;
        } else if (shouldRun) {
            this.mode = LoadMode.OPTIONAL_BILLING;
        }
        return this.mode == LoadMode.OPTIONAL_SETTINGS ||
                this.mode == LoadMode.OPTIONAL_BILLING;
    }

    @Override
    public boolean isValid() {
        // Holds only after onInit has filled context and taskClass and at least one of the three
        // keys is non-empty.
        return super.isValid()
                && context != null
                && taskClass != null
                && (
                StringUtils.isNotEmpty(primaryKey) ||
                        StringUtils.isNotEmpty(secondaryKey) ||
                        StringUtils.isNotEmpty(tertiaryKey)
        );
    }

    @Override
    public void onCancel() {
        // Mode is reset before the base callback so the next run starts in FORCE_SETTINGS.
        resetMode();
        super.onCancel();
    }

    @Override
    public void onError(Throwable throwable) {
        resetMode();
        super.onError(throwable);
    }

    @Override
    public void onInit() {
        super.onInit();
        context = ServiceLocator.getInstance().getContext();
        // getClass gives the runtime class, which is a subclass when one is in use.
        taskClass = getClass();
        primaryKey = ServiceLocator.getAppConfig().getPackageName();
        secondaryKey = ServiceLocator.getAppConfig().getFlavor();
        tertiaryKey = ServiceLocator.getAppConfig().getBuildType();
    }

    @Override
    public void onStart() {
        super.onStart();
        ServiceLocator.getInstance().settings().onLoadStarted();
    }

    @Override
    public void onComplete() {
        resetMode();
        ServiceLocator.getInstance().settings().onLoadFinished();
        super.onComplete();
    }

    @Override
    public void skip() {
        // Stops the task and reports it as cancelled, which also resets mode.
        stop();
        onCancel();
    }

    @Override
    protected void execute() {
        Observable<TaskResult> stream;

        // Both settings modes load settings, then products, then purchases; OPTIONAL_BILLING skips
        // settings; any other mode, including NOTIFICATION, skips the task.
        if (mode == LoadMode.FORCE_SETTINGS || mode == LoadMode.OPTIONAL_SETTINGS) {
            final SettingsBillingTask self = this;
            stream = loadSettings().map(new Function<SettingsProvider, StorageBase>() {
                @Override
                public StorageBase apply(SettingsProvider provider) {
                    SettingsConfig settings = provider.getConfig();
                    StorageBase holder = ServiceLocator.getInstance().settings();
                    holder.setConfig(settings);

                    return holder;
                }
            }).onErrorReturn(new Function<Throwable, StorageBase>() {
                @Override
                public StorageBase apply(Throwable error) {
                    SettingsBillingTask.this.onError(error);
                    return ServiceLocator.getInstance().settings();
                }
            }).flatMap(new Function<StorageBase, ObservableSource<SizedBase>>() {
                @Override
                public ObservableSource<SizedBase> apply(StorageBase holder) {
                    return loadProducts();
                }
            }).onErrorResumeNext(new Function<Throwable, ObservableSource<SizedBase>>() {
                @Override
                public ObservableSource<SizedBase> apply(Throwable error) {
                    return self.onLoadError(error);
                }
            }).flatMap(
                    new Function<SizedBase, ObservableSource<ProductResult>>() {
                        @Override
                        public ObservableSource<ProductResult> apply(SizedBase base) {
                            return updatePurchases();
                        }
                    },
                    new BiFunction<SizedBase, ProductResult, SettingsBillingTask.TaskResult>() {
                        @Override
                        public SettingsBillingTask.TaskResult apply(SizedBase base, ProductResult result) {
                            return new SettingsBillingTask.TaskResult(SettingsBillingTask.this.mode, result);
                        }
                    }
            );
        } else if (mode == LoadMode.OPTIONAL_BILLING) {
            // defer reads the settings holder at subscription time rather than when execute builds
            // the chain.
            stream = Observable.defer(new Callable<ObservableSource<StorageBase>>() {
                @Override
                public ObservableSource<StorageBase> call() {
                    return Observable.just(ServiceLocator.getInstance().settings());
                }
            }).flatMap(new Function<StorageBase, ObservableSource<SizedBase>>() {
                @Override
                public ObservableSource<SizedBase> apply(StorageBase holder) {
                    return loadProducts();
                }
            }).onErrorResumeNext(new Function<Throwable, ObservableSource<SizedBase>>() {
                @Override
                public ObservableSource<SizedBase> apply(Throwable error) {
                    return SettingsBillingTask.this.onLoadError(error);
                }
            }).flatMap(
                    new Function<SizedBase, ObservableSource<ProductResult>>() {
                        @Override
                        public ObservableSource<ProductResult> apply(SizedBase base) {
                            return updatePurchases();
                        }
                    },
                    new BiFunction<SizedBase, ProductResult, TaskResult>() {
                        @Override
                        public SettingsBillingTask.TaskResult apply(SizedBase base, ProductResult result) {
                            return new SettingsBillingTask.TaskResult(SettingsBillingTask.this.mode, result);
                        }
                    }
            );
        } else {
            // Stops and cancels the task instead of building a stream.
            skip();
            return;
        }
        // The subscription is kept in the inherited disposable field.
        disposable = observe(stream);
    }

    /**
     * Starts the product task and emits what its listener reports.
     */
    protected Observable<SizedBase> loadProducts() {
        return Observable.create(new ObservableOnSubscribe<SizedBase>() {
            @Override
            public void subscribe(final ObservableEmitter<SizedBase> emitter) {
                try {
                    if (!emitter.isDisposed()) {
                        // Which SKUs are loaded is decided by the billing job's accepts check.
                        final ProductFilter productFilter = new ProductFilter() {
                            @Override
                            public boolean accept(String sku) {
                                return ServiceLocator.get(BillingCore.class).getJob().accepts(sku);
                            }
                        };
                        final ProductTaskListener listener = new ProductTaskListener() {
                            @Override
                            public void onResult(SizedBase result) {
                                emitter.onNext(result);
                            }

                            @Override
                            public void onComplete() {
                                emitter.onComplete();
                            }

                            @Override
                            public void onError(ProductException error) {
                                emitter.onError(error);
                            }
                        };
                        boolean started = ProductTask.builder(context, Catalog.instance())
                                .setFilter(productFilter)
                                .setListener(listener)
                                .build().start(true);
                        // A task that did not start is reported as an error, so the subscriber
                        // receives a terminal event from this path.
                        if (!started) {
                            emitter.onError(new RuntimeException("Task not started"));
                        }
                    }
                } catch (Throwable e) {
                    emitter.onError(e);
                }
            }
        });
    }

    /**
     * FORCE_SETTINGS and OPTIONAL_SETTINGS load settings first, OPTIONAL_BILLING goes straight to
     * products, and NOTIFICATION tags results from refreshPurchases and makes execute skip.
     */
    public enum LoadMode {
        FORCE_SETTINGS,
        OPTIONAL_SETTINGS,
        OPTIONAL_BILLING,
        NOTIFICATION
    }

    /**
     * Pairs a purchase result with the mode that produced it; only the mode has a getter.
     */
    public static class TaskResult {

        private final ProductResult data;

        private final LoadMode mode;

        public TaskResult(LoadMode mode, ProductResult data) {
            this.mode = mode;
            this.data = data;
        }

        public LoadMode getMode() {
            return mode;
        }
    }
}
