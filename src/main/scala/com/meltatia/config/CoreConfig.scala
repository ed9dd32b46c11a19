/*
 * Reads the application's settings from Config into one singleton and adds a few values and URLs
 * derived from them. Each val is read once, in declaration order, when the object is first used.
 * The defs read Config again on every call, and dataBinderLive is read on its first access.
 * Start-up fails with an exception if the JDBC URL does not match the expected pattern, if the
 * numeric service-connect strings do not parse, or if validate() rejects the opt-out minute.
 */
package com.meltatia.config

import com.meltatia.util.logging.Logging

/**
 * Configuration settings for the "core" project.
 */
object CoreConfig extends Logging {
  val appLoggingEnabled = Config.getBool("app.logging.enabled")
  val appLoggingEncrypted = Config.getBool("app.logging.encrypted")
  val appLoggingFile = Config.getString("app.logging.file")

  val siteBaldur = Config.getString("site.baldur")
  val siteProfileManager = Config.getString("site.profile_manager")
  val siteCsop = Config.getString("site.csop")
  val siteIpo = Config.getString("site.ipo")
  val siteAdmin = Config.getString("site.admin")
  val siteScalaAdmin = Config.getString("site.scala_admin")
  val siteExtranet = Config.getString("site.extranet")
  val siteWebsite = Config.getString("site.website")
  val siteSso = Config.getString("site.sso")
  val siteSsoInternal = Config.getString("site.sso.internal")
  val baldurRedisHost = Config.getString("baldur.redis.host")
  val baldurRedisPort = Config.getInt("baldur.redis.port")
  val baldurEventsBase = Config.getString("baldur.events.base")
  val baldurControlMsgBase = Config.getString("baldur.control.base")
  val baldurStatusMsgBase = Config.getString("baldur.status.base")
  val siteSupportHelp = Config.getString("site.support.help")
  val siteSupportEmail = Config.getString("site.support.email")
  val siteSupportChatLink = Config.getString("site.support.chat")

  val maxAllocationWaitInterval = Config.getLong("max_allocation_wait_interval")
  val cachedLoginTimeout = Config.getInt("cache.login.timeout")

  val ipoOfferStateMonitorInterval = Config.getInt("ipo.offer_state_monitor_interval")

  val preWindowOptOutProcessorMinuteOfHour = Config.getInt("ipo.pre_window_opt_out_processor_minute")

  /**
   * The siteAllPrefixes set just below is built from the site vals above it, which are already
   * initialized at that point. Each URL is cut down by urlToPrefix, and URLs with the same prefix
   * collapse into one entry.
   */
  val cdnEnabledForBrandedContent = Config.getBool("cdn.enabled_for_branded_content")

  /**
   * Computed from the other site values
   */
  val siteAllPrefixes = Set(
    siteBaldur,
    siteProfileManager,
    siteCsop,
    siteIpo,
    siteAdmin,
    siteScalaAdmin,
    siteExtranet,
    siteWebsite,
    siteSso,
    siteSsoInternal) map (urlToPrefix _)

  // Cache expiration settings
  val cacheExpiration: Int = Config.getInt("cache.default.expire")
  val objectCacheExpiration: Int = Config.getInt("cache.default.objects.expire")
  val userCountCacheExpiration: Int = Config.getInt("cache.user_count_cache.objects.expire")

  /**
   * These amount and limit values are fixed in code rather than read from Config, so a change to
   * them needs a rebuild.
   */
  val minOneTimeAmount: Long = 10
  val maxOneTimeAmount: Long = 2500
  val minRecurringAmount: Long = 10
  val maxRecurringAmount: Long = 2500

  val monthlyPurchaseLimit: Long = 2500

  val siteWhoAmI = Config.getString("site.whoami")

  /**
   * The keys looked up below, such as hibernate.connection.url, use the "hibernate." prefix passed
   * here.
   */
  val hibernateProperties = Config.getProperties("hibernate.", "bonecp.")

  val hibernateUsername = hibernateProperties("hibernate.connection.username");
  val hibernatePassword = hibernateProperties("hibernate.connection.password");

  // Host, port and database name are taken from the JDBC connection url
  val (hibernateHost, hibernatePort, hibernateDb) = {
    val regex = """jdbc:mysql://(.+):(\d+)/(.+)""".r
    hibernateProperties("hibernate.connection.url") match {
      // There is no other case, so a URL of any other shape throws a MatchError while the object
      // is being initialized.
      case regex(host, port, db) => (host, port, db)
    }
  }

  val jedisHost = Config.getString("jedis.host")
  val jedisPort = Config.getInt("jedis.port")

  val keyFileName = Config.getString("aes_key_file")
  val keyFile = Config.getResourceContents("aes_key_file")
  /**
   * The file is split on newlines and lines that are blank or only whitespace are dropped. The
   * remaining lines are kept as read, without trimming.
   */
  val weakPasswords = Config.getResourceContents("weak_password_file").split("\n").filter(s => !s.trim.isEmpty)

  val signatureKey = Config.getString("signature_key")

  val baldurPublicKey = Config.getResourceContents("baldur_public.key")
  val baldurPrivateKey = Config.getResourceContents("baldur_private.key")

  val ipoPublicKey = Config.getResourceContents("ipo_public.key")
  val ipoPrivateKey = Config.getResourceContents("ipo_private.key")

  val queueBrokerEnabled: Boolean = Config.getBool("queue.broker.enabled")
  val queueReceiverAddress: HostAndPort = Config.getHostAndPort("queue.receiver.address")
  val queueSenderAddress: String = Config.getString("queue.sender.address")

  val queueWorkerEnabled = Config.getBool("queue.worker.enabled")
  val queueWorkerPoolSize = Config.getInt("queue.worker.pool.size")
  /**
   * The comma-separated list is split and each entry is trimmed, so "a:1, b:2" gives List("a:1",
   * "b:2").
   */
  val queueWorkerSenderAddresses: List[String] = (Config.getString("queue.worker.sender.addresses").split(",").map(_.trim)).toList
  val queueClientReceiverAddresses: Array[HostAndPort] = Config.getHostAndPortArray("queue.client.receiver.addresses")

  val mailSmtpHost = Config.getString("mail.smtp.host")
  val mailSmtpPort = Config.getInt("mail.smtp.port")
  val mailSmtpUsername = Config.getString("mail.smtp.username")
  val mailSmtpPassword = Config.getString("mail.smtp.password")
  val mailSmtpAuthRequired = Config.getBool("mail.smtp.auth_required")
  val mailSmtpUseTLS = Config.getBool("mail.smtp.use_tls")
  val mailFromEmail = Config.getString("mail.from.email")
  val mailFromName = Config.getString("mail.from.name")

  val batchMaxEntries = Config.getInt("batch.max_entries")
  val batchSizeMarkAsSettled = Config.getInt("batch.max_entries.mark_invoices_settled")
  val batchSizeCompleteWithdrawals = Config.getInt("batch.max_entries.complete_withdrawal_orders")

  val mongodbReplicaSet = Config.getString("mongodb.replica_set")
  val mongoDbReports = Config.getString("mongodb.db.reports")
  val mongoPaymentsDb = Config.getString("mongodb.db.payments")
  val mongoLoyal3Db = Config.getString("mongodb.db.loyal3")

  val authLogDb = Config.getString("authentication.log.db")

  def appName = "core"

  val isTimeSourceFakeable = Config.getBool("timesource.fakeable.enabled");

  val querulousLoggingEnabled = Config.getBool("querulous.logging.enabled")

  val policyWithdrawalOrderPlacementCutoff = Config.getDateTimePartial("policy.withdrawal_order_placement.cutoff")
  /**
   * Both cutoffs are defs, so they are read from Config on every call instead of being fixed at
   * initialization like the neighbouring vals.
   */
  def policyOrderPlacementCutoff = Config.getDateTimePartial("policy.order_placement.cutoff")
  def adjustmentsPlacementCutoff = Config.getDateTimePartial("policy.adjustments_placement.cutoff")
  val policyAchAvailabilityDelayDays = Config.getInt("policy.ach_availability_delay_days")
  val policyAchAvailabilityTime = Config.getDateTimePartial("policy.ach_availability_time");
  /**
   * The percent is turned into a fraction, so a setting of 15 gives 0.15.
   */
  val policyIpoRangeAllowancePercent = BigDecimal(Config.getInt("policy.ipo_range_allowance_percent")) / 100

  /**
   * For a link L, siteSupportChat("Ann", Some("Lee")) returns "L/first_name/Ann/last_name/Lee".
   * With the defaults it returns "L/first_name/You". Names are inserted exactly as given.
   */
  def siteSupportChat(firstName: String = "You", lastName: Option[String] = None): String = {
    siteSupportChatLink + ("/first_name/%s".format(firstName)) + lastName.map(s => "/last_name/%s".format(s)).getOrElse("")
  }

  def urlToPrefix(url: String) = {
    val index = url.indexOf("/", "https://".length())

    if (index == -1) url else url.substring(0, index)
  }

  def countdownUrl(offerId: String): String =
    "%s/ipo/%s/countdown".format(CoreConfig.siteBaldur, offerId)

  def introUrl(offerId: String): String =
    "%s/signup/csop/intro/%s".format(CoreConfig.siteIpo, offerId)

  def emailVerificationUrl(verificationToken: String): String =
    "%s/CSOP/accounts/profile/verify_email/index.html?guid=%s"
      .format(CoreConfig.siteIpo, verificationToken)

  def myAccountUri = "/CSOP/accounts/index.html"

  /**
   * The result is siteIpo followed by "/CSOP/accounts/index.html".
   */
  def loginUrl: String = siteIpo + myAccountUri

  def contactUsUrl: String = "http://www.company.example/about/contact_us/"

  /**
   * Because this is a lazy val, the mode is read and the warning logged only on first access, at
   * most once. The value is false only when databinder.mode is exactly "test", compared
   * case-sensitively.
   */
  lazy val dataBinderLive = {
    val testMode = Config.getString("databinder.mode") == "test"
    if (testMode) {
      warn("database in test mode.  databinder.bindings attempt to invoke submit the form if at least one paramters contains a non-null value");
    }
    !testMode
  }
  val runAchFundingBatchJobAt = Config.getString("cron.ach-funding-batch-service")

  val achLyonsEnabled = Config.getBool("ach.lyons.enabled")
  val achLyonsCompanyId = Config.getInt("ach.lyons.companyid")
  val achLyonsUserName = Config.getString("ach.lyons.username")
  val achLyonsPassword = Config.getString("ach.lyons.password")

  val dbId = Config.getString("database.id")

  val sftpDBankServer = Config.getString("sftp.dbank.server")
  val sftpDBankUserName = Config.getString("sftp.dbank.username")
  val sftpDBankPassword = Config.getString("sftp.dbank.password")
  val sftpDBankTimeout = Config.getString("sftp.dbank.timeout")
  val sftpDBankPushDir = Config.getString("sftp.dbank.pushdir")
  val sftpDBankPullDir = Config.getString("sftp.dbank.pulldir")

  val dBankTempDir = Config.getString("dBank.tempdir")

  // NACHA settings below.

  // Company Name
  val nachaCompanyName = Config.getString("nacha.company_name")
  val nachaCompanyNameShort = Config.getString("nacha.company_name.short")

  // Financial institution + its colloquial name
  val nachaDestinationBankId = Config.getString("nacha.destination_bank.id")
  val nachaDestinationBankName = Config.getString("nacha.destination_bank.name")

  val nachaImmediateOriginId = Config.getString("nacha.immediate_origin.id")

  // Account where company deposits are collected
  val nachaDepositClearanceAcct = Config.getString("nacha.deposit.clearance_acct.id")

  val nachaDepositOrderDescription = Config.getString("nacha.deposit.order_description")

  val nachaWithdrawalClearanceAcct = Config.getString("nacha.withdrawal.clearance_acct.id")
  val nachaWithdrawalOrderDescription = Config.getString("nacha.withdrawal.order_description")

  // First Data settings
  val firstDataCertFileStream = Config.getResourceStream("paymentcards.firstdata.certfile")
  val firstDataPassword = Config.getString("paymentcards.firstdata.password")
  val firstDataHost = Config.getString("paymentcards.firstdata.host")
  val firstDataPort = Config.getInt("paymentcards.firstdata.port")
  /**
   * These are defs, like the policy cutoffs, so each call reads Config afresh.
   */
  def firstDataCutoff = Config.getDateTimePartial("paymentcards.firstdata.cutoff")
  def firstDataCutoffBlackoutBuffer = Config.getInt("paymentcards.firstdata.cutoff.blackout_buffer")
  val firstDataTimeout = Config.getInt("paymentcards.firstdata.timeout")
  val firstDataStoreNumber = Config.getString("paymentcards.firstdata.storenumber")
  val firstDataEnabled = Config.getBool("paymentcards.firstdata.enabled")
  val firstDataExpectedDaysProcessing: Int = Config.getInt("paymentcards.firstdata.exp_days_processing")
  val firstDataThreads = Config.getInt("paymentcards.firstdata.threads")
  val firstDataMaxAttempts = Config.getInt("paymentcards.firstdata.max_attempts") // max attempts to charge a card

  // First Data E4 Settings
  val firstDataE4Url = Config.getString("paymentcards.firstdata.e4.url")
  val firstDataE4ExactId = Config.getString("paymentcards.firstdata.e4.exactId")
  val firstDataE4Password = Config.getString("paymentcards.firstdata.e4.password")

  // Service Connect Settings
  val serviceConnectRetries = Config.getString("service.connect.retries").toInt
  /**
   * The interval is parsed as an Int and then widened to Long, so a value outside the Int range
   * fails to parse.
   */
  val serviceConnectRetryInterval: Long = Config.getString("service.connect.retry.interval").toInt

  /**
   * Unlike the worker sender addresses, these entries are not trimmed, so any spaces around the
   * commas stay in the addresses.
   */
  val ipWhiteList = Config.getString("ip_white_list").split(",").toList

  val adminUserForAutomationEmailAddress = Config.getString("automation.admin.user.email_address")
  // validate() runs at this point in initialization. It relies on
  // preWindowOptOutProcessorMinuteOfHour already being set further up. If this call were moved
  // above that val, it would see the default 0 and the check would pass silently. The vals
  // declared after this line are not yet initialized when the check runs.
  validate()

  /**
   * The allowed range is 0 to 59 inclusive. A value of 60 throws InvalidConfigurationException
   * with the message "... Value found: 60", which aborts initialization of CoreConfig.
   */
  private def validate() {
    if (preWindowOptOutProcessorMinuteOfHour < 0 || preWindowOptOutProcessorMinuteOfHour > 59) {
      throw new InvalidConfigurationException("Valid values for preWindowOptOutProcessorMinuteOfHour are 0-59. " +
        "Value found: %d".format(preWindowOptOutProcessorMinuteOfHour))
    }
  }

  // Temporary proxy logging settings
  val mongoTempLoggingFile = Config.getString("mongo.temp.logging.proxy.file");

  val scalaAdminAuthCookie = Config.getString("scala.admin.auth.cookie")
  val ssoAuthCookie = Config.getString("sso.auth.cookie")

  val showBanner = Config.getBool("banner.show")

  /**
   * The sources are split on commas into an Array without trimming.
   */
  val bannerSources = Config.getString("banner.sources").split(",")
}
