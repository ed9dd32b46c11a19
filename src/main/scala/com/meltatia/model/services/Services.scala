package com.meltatia.model.services

import com.meltatia.util.logging.Logging

/** The services facade, combining the AIP and payment card services. */
object Services extends Logging
    with AipServices
    with PaymentCardServices
