-- Tables that only raw SQL uses; Hibernate builds every mapped table from the entities
-- (hibernate.hbm2ddl.auto=update). Loaded by .ci/services.sh.
CREATE TABLE IF NOT EXISTS external_id_seq (id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY) ENGINE=InnoDB;
