package app.purchase;

import android.content.Context;

import callback.ResultCallback;
import config.SettingsConfig;
import config.SettingsProvider;
import app.core.ServiceLocator;
import job.Job;
import jb.g_2;
import jb.h_2;
import jb.i_2;
import media.StringUtils;
import model.ProductException;
import model.ProductFilter;
import model.ProductResult;
import model.ProductTask;
import model.ProductTaskListener;
import app.model.SizedBase;
import settings.LoadableTask;
import settings.SettingsHolder;
import sources.DefaultSource;
import sources.KeyedSource;
import task.BaseTask;

import java.util.concurrent.Callable;

/**
 * Loads settings, then products, then purchases, depending on the current LoadMode, and reports
 * through the BaseTask callbacks.
 */
public class SettingsBillingTask extends BaseTask<SettingsBillingTask.TaskResult> {

    public static String NAME = "MainTask";

    protected Class<? extends LoadableTask> taskClass;

    protected Context context;

    protected String primaryKey;

    protected String secondaryKey;

    protected String tertiaryKey;

    /**
     * Starts as FORCE_SETTINGS and returns to it after cancel, error or completion. isOptional may
     * change it before execute reads it.
     */
    protected LoadMode mode = LoadMode.FORCE_SETTINGS;

    private static i_2 errorResult(Throwable throwable, ProductResult result) {
        return jb.f_2.m(throwable);
    }

    private void resetMode() {
        mode = LoadMode.FORCE_SETTINGS;
    }

    /**
     * Runs the purchase update job and emits its result.
     */
    protected jb.f_2<ProductResult> updatePurchases() {
        // Each terminal job callback removes the listener from the shared job before signalling.
        // onResult keeps it, so several results can arrive.
        return jb.f_2.g(new h_2<ProductResult>() {
            @Override
            public void a(final g_2<ProductResult> emitter) {
                try {
                    if (!emitter.c()) {
                        final Job job = ServiceLocator.getComponents().getJob();
                        job.addListener(new ResultCallback<ProductResult>() {
                            @Override
                            public void onResult(ProductResult productResult) {
                                emitter.f(productResult);
                            }

                            @Override
                            public void onCancel() {
                                job.removeListener(this);
                                // Cancellation reaches subscribers as an error, not as completion.
                                emitter.e(new RuntimeException("Update the PurPro was canceled"));
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                job.removeListener(this);
                                emitter.e(throwable);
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
                    // Throwables from wiring up or starting the job take the same path as job
                    // errors.
                    emitter.e(e);
                }
            }
        }).I(bc.a_2.b()).z(bc.a_2.b());
    }

    protected jb.f_2<SettingsProvider> loadSettings() {
        return SettingsProviders.load(
                new KeyedSource<>(SettingsProvider.class, primaryKey),
                new KeyedSource<>(SettingsProvider.class, secondaryKey),
                new DefaultSource<>(SettingsProvider.class, tertiaryKey)
        );
    }

    /**
     * Runs a purchase update first. errorResult then ignores that update's result and builds only
     * from the original load error.
     */
    private i_2 onLoadError(final Throwable throwable) {
        return updatePurchases().p(new ob.f_2<ProductResult, i_2<ProductResult>>() {
            @Override
            public i_2<ProductResult> apply(ProductResult result) {
                return errorResult(throwable, result);
            }
        });
    }

    public void refreshPurchases() {
        // Results from this path are always tagged NOTIFICATION, whatever mode holds. The settings
        // holder hears onUpdated before each one.
        observe(updatePurchases().y(new ob.f_2<ProductResult, TaskResult>() {
            @Override
            public TaskResult apply(ProductResult result) {
                ServiceLocator.getComponents().getSettings().onUpdated();
                return new TaskResult(LoadMode.NOTIFICATION, result);
            }
        }));
    }

    @Override
    public void onResult(TaskResult taskResult) {
        super.onResult(taskResult);
    }

    /**
     * Notifies the settings holder at both hooks and routes stream events to this task's onError,
     * onResult and onComplete. execute keeps the returned subscriber as disposable.
     */
    protected zb.a_2<TaskResult> observe(jb.f_2<TaskResult> stream) {
        return stream.j(new ob.a_2(){
            @Override
            public void run() {
                ServiceLocator.getComponents().getSettings().onLoadFinished();
            }

        }).i(
                new ob.a_2() {
                    @Override
                    public void run() {
                        ServiceLocator.getComponents().getSettings().onUpdated();
                    }
                }
        ).I(bc.a_2.b())
                .z(lb.a_2.a())
                .J(new zb.a_2<TaskResult>() {
            @Override
            public void a(Throwable error) {
                SettingsBillingTask.this.onError(error);
            }

            @Override
            public void f(TaskResult result) {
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

    /**
     * Has a side effect: sets mode from the settings holder, preferring settings over billing.
     * When neither applies, mode keeps its value (FORCE_SETTINGS after any reset) and the task is
     * not optional.
     */
    @Override
    public boolean isOptional() {
        boolean supported = ServiceLocator.getComponents().getSettings().hasSettings();
        boolean shouldRun = ServiceLocator.getComponents().getSettings().needsBilling();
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
        // The fields are filled in onInit, so before it context is null and this is false. At
        // least one of the three keys must be non-empty.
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
        taskClass = ServiceLocator.getConfig().getClasses().getSettingsTaskClass();
        primaryKey = ServiceLocator.getConfig().getKeys().getPrimaryKey();
        secondaryKey = ServiceLocator.getConfig().getKeys().getSecondaryKey();
        tertiaryKey = ServiceLocator.getConfig().getKeys().getDefaultKey();
    }

    @Override
    public void onStart() {
        super.onStart();
        ServiceLocator.getComponents().getSettings().onLoadStarted();
    }

    @Override
    public void onComplete() {
        // Mode is reset before super.onComplete(), so a run started from there begins in
        // FORCE_SETTINGS.
        resetMode();
        ServiceLocator.getComponents().getSettings().onLoadFinished();
        super.onComplete();
    }

    @Override
    public void skip() {
        // onCancel also resets mode.
        stop();
        onCancel();
    }

    @Override
    protected void execute() {
        jb.f_2<TaskResult> stream;

        // Both settings modes reload settings before products. OPTIONAL_BILLING reuses the
        // holder's current settings, and any other mode skips the run.
        if (mode == LoadMode.FORCE_SETTINGS || mode == LoadMode.OPTIONAL_SETTINGS) {
            final SettingsBillingTask self = this;
            stream = loadSettings().y(new ob.f_2<SettingsProvider, SettingsHolder>() {
                @Override
                public SettingsHolder apply(SettingsProvider provider) {
                    SettingsConfig settings = provider.getConfig();
                    SettingsHolder holder = ServiceLocator.getComponents().getSettings();
                    holder.setConfig(settings);

                    return holder;
                }
            }).E(new ob.f_2<Throwable, SettingsHolder>() {
                @Override
                public SettingsHolder apply(Throwable error) {
                    // A settings load error is reported, which also resets mode. The holder is
                    // still returned with whatever config it already had.
                    SettingsBillingTask.this.onError(error);
                    return ServiceLocator.getComponents().getSettings();
                }
            }).p(new ob.f_2<SettingsHolder, i_2<SizedBase>>() {
                @Override
                public i_2<SizedBase> apply(SettingsHolder holder) {
                    return loadProducts();
                }
            }).D(new ob.f_2<Throwable, i_2<SizedBase>>() {
                @Override
                public i_2<SizedBase> apply(Throwable error) {
                    return self.onLoadError(error);
                }
            }).q(
                    new ob.f_2<SizedBase, i_2<ProductResult>>() {
                        @Override
                        public i_2<ProductResult> apply(SizedBase base) {
                            return updatePurchases();
                        }
                    },
                    new ob.b_2<SizedBase, ProductResult, SettingsBillingTask.TaskResult>() {
                        @Override
                        public SettingsBillingTask.TaskResult a(SizedBase base, ProductResult result) {
                            // mode is read when the result is built, not when execute started. A
                            // reset by onError earlier in the chain therefore shows up here as
                            // FORCE_SETTINGS.
                            return new SettingsBillingTask.TaskResult(SettingsBillingTask.this.mode, result);
                        }
                    }
            );
        } else if (mode == LoadMode.OPTIONAL_BILLING) {
            stream = jb.f_2.h(new Callable<i_2<SettingsHolder>>() {
                @Override
                public i_2<SettingsHolder> call() {
                    return jb.f_2.x(ServiceLocator.getComponents().getSettings());
                }
            }).p(new ob.f_2<SettingsHolder, i_2<SizedBase>>() {
                @Override
                public i_2<SizedBase> apply(SettingsHolder holder) {
                    return loadProducts();
                }
            }).D(new ob.f_2<Throwable, i_2<SizedBase>>() {
                @Override
                public i_2<SizedBase> apply(Throwable error) {
                    return SettingsBillingTask.this.onLoadError(error);
                }
            }).q(
                    new ob.f_2<SizedBase, i_2<ProductResult>>() {
                        @Override
                        public i_2<ProductResult> apply(SizedBase base) {
                            return updatePurchases();
                        }
                    },
                    new ob.b_2<SizedBase, ProductResult, TaskResult>() {
                        @Override
                        public SettingsBillingTask.TaskResult a(SizedBase base, ProductResult result) {
                            return new SettingsBillingTask.TaskResult(SettingsBillingTask.this.mode, result);
                        }
                    }
            );
        } else {
            // No stream is observed. skip() stops and cancels, and the cancel resets mode.
            skip();
            return;
        }
        disposable = observe(stream);
    }

    /**
     * Starts the product task and emits what its listener reports.
     */
    protected jb.f_2<SizedBase> loadProducts() {
        return jb.f_2.g(new h_2<SizedBase>() {
            @Override
            public void a(final g_2<SizedBase> emitter) {
                try {
                    if (!emitter.c()) {
                        final ProductFilter productFilter = new ProductFilter() {
                            @Override
                            public boolean accept(String sku) {
                                // The job is asked about each sku at the moment the filter is
                                // called.
                                return ServiceLocator.getComponents().getJob().accepts(sku);
                            }
                        };
                        final ProductTaskListener listener = new ProductTaskListener() {
                            @Override
                            public void onResult(SizedBase result) {
                                emitter.f(result);
                            }

                            @Override
                            public void onComplete() {
                                emitter.onComplete();
                            }

                            @Override
                            public void onError(ProductException error) {
                                emitter.e(error);
                            }
                        };
                        // Uses the context set in onInit. A false return from start(true) is
                        // turned into a RuntimeException with that message.
                        boolean started = ProductTask.builder(context, ServiceLocator.getComponents().getBillingConfig())
                                .setFilter(productFilter)
                                .setListener(listener)
                                .build().start(true);
                        if (!started) {
                            emitter.e(new RuntimeException("Task not started"));
                        }
                    }
                } catch (Throwable e) {
                    emitter.e(e);
                }
            }
        });
    }

    /**
     * NOTIFICATION labels results of refreshPurchases. execute skips any mode outside the other
     * three.
     */
    public enum LoadMode {
        FORCE_SETTINGS,
        OPTIONAL_SETTINGS,
        OPTIONAL_BILLING,
        NOTIFICATION
    }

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
