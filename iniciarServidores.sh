#!/usr/bin/env bash
# Instala e inicia os servidores que os testes e o exemplo usam, com os bancos, usuários e
# senhas de dao.DadosUsuarioBanco. Roda como root e pode ser repetido: o banco é refeito.
set -euo pipefail
cd "$(dirname "$0")"

# valor de uma constante de DadosUsuarioBanco
constante() {
    sed -n "s/.* $1 = \"\(.*\)\";/\1/p" src/main/java/dao/DadosUsuarioBanco.java
}
BANCO_POSTGRES=$(constante NOME_BANCO_POSTGRES)
SENHA_POSTGRES=$(constante SENHA_POSTGRES)
USUARIO_SUPORTE=$(constante USUARIO_SUPORTE)
SENHA_FIREBIRD=$(constante SENHA_FIREBIRD)

# PostgreSQL 15, Firebird 3 e o Xvfb (para o diálogo do banco de imagens)
PACOTES="postgresql firebird3.0-server firebird3.0-utils xvfb xauth"
if ! dpkg -s $PACOTES >/dev/null 2>&1; then
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y $PACOTES
fi

# PostgreSQL em localhost:5432
HBA=/etc/postgresql/15/main/pg_hba.conf
if ! grep -q "^host all $USUARIO_SUPORTE 127.0.0.1/32 trust" "$HBA"; then
    # suporte entra sem senha pelo loopback; os demais continuam com senha
    sed -i "1i host all $USUARIO_SUPORTE 127.0.0.1/32 trust\nhost all $USUARIO_SUPORTE ::1/128 trust" "$HBA"
fi
if pg_ctlcluster 15 main status >/dev/null 2>&1; then
    pg_ctlcluster 15 main reload
else
    pg_ctlcluster 15 main start
fi

runuser -u postgres -- psql -q -v ON_ERROR_STOP=1 -v senha="$SENHA_POSTGRES" \
    -v banco="$BANCO_POSTGRES" -v suporte="$USUARIO_SUPORTE" <<'SQL'
ALTER USER postgres PASSWORD :'senha';
SELECT NOT EXISTS (SELECT 1 FROM pg_roles WHERE rolname = :'suporte') AS criar_suporte \gset
\if :criar_suporte
CREATE ROLE :"suporte" LOGIN;
\endif
DROP DATABASE IF EXISTS :"banco" WITH (FORCE);
CREATE DATABASE :"banco";
\c :"banco"
CREATE SCHEMA comp;
CREATE SCHEMA data;
CREATE SCHEMA build;
GRANT USAGE ON SCHEMA comp, data TO :"suporte";
ALTER DEFAULT PRIVILEGES FOR ROLE postgres IN SCHEMA comp, data
    GRANT SELECT ON TABLES TO :"suporte";
SQL
echo "PostgreSQL pronto: banco $BANCO_POSTGRES em localhost:5432"

# Firebird em localhost:3050 (sem systemd: o fbguard roda como o usuário firebird)
if ! pgrep -x fbguard >/dev/null; then
    mkdir -p /run/firebird3.0
    chown firebird:firebird /run/firebird3.0
    runuser -u firebird -- /usr/sbin/fbguard -daemon -forever
fi
for i in $(seq 30); do
    (echo > /dev/tcp/127.0.0.1/3050) 2>/dev/null && break
    sleep 1
done
# a instalação gera uma senha para o SYSDBA e a guarda em SYSDBA.password
if ! gsec -user sysdba -password "$SENHA_FIREBIRD" -display sysdba >/dev/null 2>&1; then
    SENHA_GERADA=$(sed -n 's/^ISC_PASSWORD="\(.*\)"/\1/p' /etc/firebird/3.0/SYSDBA.password)
    gsec -user sysdba -password "$SENHA_GERADA" -modify sysdba -pw "$SENHA_FIREBIRD"
fi
# banco do sistema (inicfg) e banco de imagens, refeitos
DADOS_FIREBIRD=/var/lib/firebird/3.0/data
rm -f "$DADOS_FIREBIRD/farmafacil.fdb" "$DADOS_FIREBIRD/dbimagem.fdb"
isql-fb -bail -q -user sysdba -password "$SENHA_FIREBIRD" <<SQL
create database 'localhost:$DADOS_FIREBIRD/farmafacil.fdb' default character set win1252;
create table inicfg (chaveini varchar(30) not null, valorini varchar(255));
commit;
create database 'localhost:$DADOS_FIREBIRD/dbimagem.fdb' default character set win1252;
create table imagem (id integer not null primary key, conteudo blob sub_type 0);
commit;
SQL
echo "Firebird pronto: $DADOS_FIREBIRD/farmafacil.fdb e dbimagem.fdb em localhost:3050"
