/*
 * Gives the component a DialogFactory from ApplicationModule, either through a Factory object or
 * through the static call the components use directly.
 */
package com.belritix.smartmansions.app.di;

import com.belritix.smartmansions.utils.DialogFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_ProvideDialogFactoryFactory implements Factory<DialogFactory> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideDialogFactoryFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public DialogFactory get() {
    return provideDialogFactory(module);
  }

  public static ApplicationModule_ProvideDialogFactoryFactory create(ApplicationModule module) {
    return new ApplicationModule_ProvideDialogFactoryFactory(module);
  }

  /**
   * Throws NullPointerException with the given message if the module returns null, so callers
   * never receive a null DialogFactory.
   */
  public static DialogFactory provideDialogFactory(ApplicationModule instance) {
    return Preconditions.checkNotNull(instance.provideDialogFactory(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
