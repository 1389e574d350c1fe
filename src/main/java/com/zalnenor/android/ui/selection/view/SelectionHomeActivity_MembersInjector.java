/*
 * Fills the activity's two protected injected fields, the DialogFactory and the RegistrationApi,
 * from providers given at construction. injectMembers asks each provider for one value per call,
 * the dialog factory first and then registration, and hands each to a static setter that writes
 * the field. The static setters can also be called on their own.
 */
package com.zalnenor.android.ui.selection.view;

import com.belritix.smartmansions.utils.DialogFactory;
import com.priretra.smartmansions.registration.api.RegistrationApi;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SelectionHomeActivity_MembersInjector implements MembersInjector<SelectionHomeActivity> {
  private final Provider<DialogFactory> dialogFactoryProvider;

  private final Provider<RegistrationApi> registrationProvider;

  public SelectionHomeActivity_MembersInjector(
      Provider<DialogFactory> dialogFactoryProvider,
      Provider<RegistrationApi> registrationProvider) {
    this.dialogFactoryProvider = dialogFactoryProvider;
    this.registrationProvider = registrationProvider;
  }

  public static MembersInjector<SelectionHomeActivity> create(
      Provider<DialogFactory> dialogFactoryProvider,
      Provider<RegistrationApi> registrationProvider) {
    return new SelectionHomeActivity_MembersInjector(dialogFactoryProvider, registrationProvider);
  }

  @Override
  public void injectMembers(SelectionHomeActivity instance) {
    // Each call fetches new values from the providers, so what the activity receives depends on
    // each provider's scope.
    injectDialogFactory(instance, dialogFactoryProvider.get());
    injectRegistration(instance, registrationProvider.get());
  }

  public static void injectDialogFactory(
      SelectionHomeActivity instance, DialogFactory dialogFactory) {
    instance.dialogFactory = dialogFactory;
  }

  public static void injectRegistration(
      SelectionHomeActivity instance, RegistrationApi registration) {
    instance.registration = registration;
  }
}
