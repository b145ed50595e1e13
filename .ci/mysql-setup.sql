-- The database and user that config.yml and the MySQL storage tests name.
CREATE DATABASE IF NOT EXISTS nextessentials;
CREATE USER IF NOT EXISTS 'nextessentials'@'localhost' IDENTIFIED BY 'nextessentials';
CREATE USER IF NOT EXISTS 'nextessentials'@'127.0.0.1' IDENTIFIED BY 'nextessentials';
GRANT ALL PRIVILEGES ON nextessentials.* TO 'nextessentials'@'localhost';
GRANT ALL PRIVILEGES ON nextessentials.* TO 'nextessentials'@'127.0.0.1';
FLUSH PRIVILEGES;
